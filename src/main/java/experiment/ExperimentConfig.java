package experiment;

/**
 * One A/B experiment's value as AppLogApi.getExperimentConfig returns it.
 */
public class ExperimentConfig {
    public final String key;
    public final String value;

    public ExperimentConfig(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
