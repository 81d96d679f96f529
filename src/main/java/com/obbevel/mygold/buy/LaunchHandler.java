package com.obbevel.mygold.buy;

/**
 * Sticky EventBus event asking the pay page to prompt binding a phone number after a purchase.
 */
public class LaunchHandler {
}
