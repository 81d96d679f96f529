package com.obbevel.mygold.login;

/** The account was bound to another WeChat user. */
public class WxChangeEvent {
}
