/*
 * Extends MeizuPushReceiver unchanged, so all message handling comes from that library class.
 */
package com.seldalia.cloudbrush3;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MfrMzMessageReceiver extends MeizuPushReceiver {
}
