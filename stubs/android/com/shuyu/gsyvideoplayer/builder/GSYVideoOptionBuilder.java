/* Stand-in for the GSYVideoPlayer library, which no registry here serves: written from this app's callers, with only the members they use. */
package com.shuyu.gsyvideoplayer.builder;

/** The player's options in one object; this app sets them on the player instead and hands none over. */
public class GSYVideoOptionBuilder {
}
