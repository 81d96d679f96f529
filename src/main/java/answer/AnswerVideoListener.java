package answer;

import com.obbevel.kdvideo.answer.model.AnswerQuestionsResultModel;
import com.obbevel.mygold.service.FeedVideoItem;

/** Told the server's verdict once an answer of a quiz video was sent. */
public interface AnswerVideoListener {
    void onAnswerResult(FeedVideoItem item, AnswerQuestionsResultModel result);
}
