package events;

/** New balance, level and saving text for the reward bar, with an optional tip and energy gain. */
public class BalanceUpdateEvent {
    public String tip;
    public String energyFrom;
    public String energy;
    public int level;
    public String balance;
    public String savingDesc;
}
