package us.solratro.app.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's processor generate GlideApp and GlideRequests in this package.
 */
@GlideModule
public final class StatusGlideModule extends AppGlideModule {
}
