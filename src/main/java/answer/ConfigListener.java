package answer;

import configcenter.ConfigCenter;

import org.json.JSONObject;

/**
 * Passes the answer settings of the stored config to AnswerManager.
 */
public class ConfigListener implements ConfigCenter.Listener {
    @Override
    public void onConfig(JSONObject config) {
        AnswerManager.getInstance().setSoundEnabled(config == null || config.optBoolean("answerSound", true));
    }
}
