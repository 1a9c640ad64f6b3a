package com.brilanex.heartbeat.app;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide的全局配置
 */
@GlideModule
public class CustomAppGlideModule extends AppGlideModule{
}
