package events;

import com.obbevel.mygold.service.UsersServiceBackend;

import java.util.List;

/**
 * The result of a login. On success response is the server's login answer; on failure it may
 * carry the error and message, or be null. tabs and selectTab are the answer's tabs to show and
 * its default tab.
 */
public class LoginEvent {
    public final boolean success;
    public final UsersServiceBackend.LoginResponse response;
    public final List<String> tabs;
    public final String selectTab;

    public LoginEvent(boolean success, UsersServiceBackend.LoginResponse response) {
        this.success = success;
        this.response = response;
        this.tabs = response == null ? null : response.tabs;
        this.selectTab = response == null ? null : response.defaultTab;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean hasUser() {
        return response != null;
    }
}
