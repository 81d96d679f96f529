package events;

/** The task list should be loaded again. */
public class ReloadTasksEvent {
}
