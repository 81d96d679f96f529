package com.obbevel.mygold.login;

/** The user logged out or deleted the account; the login data is already cleared. */
public class LoginOutEvent {
}
