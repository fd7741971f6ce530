/* Stand-in for the GSYVideoPlayer library, which no registry here serves: written from this app's callers, with only the members they use. */
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
