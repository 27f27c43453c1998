/*
 * Declares class MyDialog, which has no fields or methods.
 */
package com.jalmevio.tt.link.custem;

public class MyDialog {
}
