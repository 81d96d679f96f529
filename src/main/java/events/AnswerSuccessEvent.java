package events;

import com.obbevel.kdvideo.answer.model.AnswerQuestionsResultModel;

/** A question was answered right; data is the server's answer result. */
public class AnswerSuccessEvent {
    public final AnswerQuestionsResultModel data;

    public AnswerSuccessEvent(AnswerQuestionsResultModel data) {
        this.data = data;
    }
}
