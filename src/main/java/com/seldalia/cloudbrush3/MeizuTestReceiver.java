/*
 * Extends MeizuPushReceiver without overriding anything, inheriting all of its behavior.
 */
package com.seldalia.cloudbrush3;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
}
