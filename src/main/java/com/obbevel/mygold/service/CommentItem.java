package com.obbevel.mygold.service;

/**
 * A comment as created on the server.
 */
public class CommentItem {
}
