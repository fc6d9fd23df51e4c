package com.minodex.manaketab.net.facebook;

/**
 * Stand-in for the Facebook SDK's DialogError: a failed sign-in dialog (the stand-in's sign-in
 * does not fail).
 */
public class DialogError extends Throwable {
}
