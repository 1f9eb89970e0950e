// Stand-in for Facebook Audience Network's AdError; the stand-in ads never report one.
package com.facebook.ads;

public class AdError {
}
