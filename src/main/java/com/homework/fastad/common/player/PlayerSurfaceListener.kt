/*
 * Connects the TextureView's surface lifecycle to the layout. When the surface becomes available
 * it wraps it in a Surface, attaches it to the current player and starts playback. When the
 * surface is destroyed it pauses the player and stops the progress tick. Every texture update asks
 * the layout for a cover frame.
 */
package com.homework.fastad.common.player

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import debug.AppDebug
import com.homework.fastad.util.Logger

class PlayerSurfaceListener(private val layout: BaseVideoPlayLayout) : TextureView.SurfaceTextureListener {

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        if (AppDebug.isLogEnabled()) {
            Logger.debug("VideoPlayView:onSurfaceTextureAvailable:$width:$height")
        }
        layout.apply {
            // No player means image-only mode or a destroyed layout, so there is nothing to
            // attach.
            val player = mMediaPlayer ?: return
            if (playFlagState.isEnded()) {
                return //本轮已播放完成，不再启动
            }
            try {
                if (AppDebug.isLogEnabled()) {
                    Logger.debug("VideoPlayView:setSurface:")
                }
                //不释放可能闪屏或者内存警告
                mSurface?.release()
                mSurface = Surface(surface)
                player.setSurface(mSurface)
                // Runs each time a surface becomes available, and can restart a paused player that
                // has not yet completed.
                player.start()
                if (AppDebug.isLogEnabled()) {
                    Logger.debug("VideoPlayView:[DBG]start() called, isPlaying=${player.isPlaying}")
                }
                // onStart 由 setMediaPlayerListener 中首帧渲染事件(MEDIA_INFO_VIDEO_RENDERING_START)回调
                if (playFlagState.markStarted()) {
                    //播放开始
                    videoPlayListener?.onStart()
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        if (AppDebug.isLogEnabled()) {
            Logger.debug("VideoPlayView:onSurfaceTextureDestroyed")
        }
        layout.apply {
            val player = mMediaPlayer
            if (player != null) {
                try {
                    player.pause()
                    // Stopping the tick keeps the simulated position from advancing while no
                    // surface is shown.
                    mainHandler.removeCallbacks(tickRunnable)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // Fires on every frame; getFrameFromTexture lets only the first call in a round proceed.
        layout.getFrameFromTexture()
    }
}
