/*
 * Plain data holder for a result: an error code and its message.
 */
package com.obbevel.kdvideo.withdraw;

public class WithdrawMoneyResultModel {
    public int error;
    public String message;
}
