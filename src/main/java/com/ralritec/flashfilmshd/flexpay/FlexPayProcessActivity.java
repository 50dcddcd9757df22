/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.ralritec.flashfilmshd.flexpay;

public class FlexPayProcessActivity {
}
