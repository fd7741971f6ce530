/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.le.qubox.playvideo;

public class VideoUrlBean {
}
