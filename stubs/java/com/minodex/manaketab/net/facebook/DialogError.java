// Stand-in for the Facebook SDK's DialogError: a failed sign-in dialog (the stand-in's sign-in
// does not fail).
package com.minodex.manaketab.net.facebook;

public class DialogError extends Throwable {
}
