/*
 * Plays one video URL per round through a MediaPlayer that renders onto a lazily added
 * TextureView, with an ImageView layered on top to show a cover frame before and after playback.
 * setSourceUrl resets all per-round state, bumps playRound, then takes one of three paths:
 * image-only frame extraction with retries and no player, prefetching a frame and then starting
 * the player, or starting the player directly. The data source is set on an IO coroutine, while
 * listeners and prepareAsync run on the main thread; PlayerSurfaceListener starts playback once
 * the surface exists and forwards texture updates to getFrameFromTexture. PlayFlagState keeps
 * per-round flags so each listener callback fires at most once, and playRound plus the identity of
 * mMediaPlayer let stale async results be dropped. A one-second tickRunnable on mainHandler
 * simulates progress, and destroy reports that progress and releases the player, surface and
 * bitmap.
 */
package com.homework.fastad.common.player

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import debug.AppDebug
import com.baidu.homework.common.utils.INoProguard
import com.bumptech.glide.Glide
import com.homework.fastad.FastAdType
import com.homework.fastad.common.tool.VideoPlayTextureView
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdTrackLog
import com.homework.fastad.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import runnable.BaseRunnable
import java.util.HashMap

/**
 * Base layout for video play view, encapsulating MediaPlayer/TextureView/preview image
 * lifecycle; play status is carried by [VideoPlayListener].
 */
open class BaseVideoPlayLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), INoProguard {

    /**
     * Null in image-only mode and after destroy; initMediaPlayer compares against this reference
     * to detect that a newer round replaced or cleared the player while IO work ran.
     */
    internal var mMediaPlayer: MediaPlayer? = null
    /**
     * Wraps the TextureView's SurfaceTexture; PlayerSurfaceListener creates it and destroy
     * releases it.
     */
    internal var mSurface: Surface? = null
    var previewUrl: String? = null
    /**
     * Ticks and retries are all posted here, so resetState and destroy cancel every pending one by
     * passing a null token.
     */
    val mainHandler = Handler(Looper.getMainLooper())//对外可见
    /**
     * Counts executions of the texture frame-grab runnable; only resetState sets it back to 0.
     */
    private var retryTimes = 0 //TextureView 抽帧重试次数
    /**
     * Async preview paths capture this at launch and compare it on the main thread, so a result
     * from an older setSourceUrl is ignored.
     */
    private var playRound = 0 //每次 setSourceUrl 递增，用于识别过期的异步结果
    var videoPlayListener: VideoPlayListener? = null

    //复杂标志位的计算
    internal val playFlagState = PlayFlagState()

    /**
     * The first access adds the view to the layout; resetState touches it on every setSourceUrl,
     * so it exists before any playback.
     */
    val mPreviewImageView: ImageView by lazy {
        val view = ImageView(context)
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)
        addView(view, params)
        view
    }

    /**
     * Added at index 0 so it sits beneath the preview image. Its first access in this class is
     * adaptVideoSize in onPrepared, so the surface listener, and with it player.start(), only
     * comes into play after prepare.
     */
    private val mTextureView: VideoPlayTextureView by lazy {
        val view = VideoPlayTextureView(context)
        view.surfaceTextureListener = PlayerSurfaceListener(this)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)
        addView(view, 0, params)
        view
    }

    //视频的宽高
    var videoWidth = 0
    /**
     * Filled by onVideoSizeChanged and read in onPrepared; resetState does not clear them, so they
     * can still hold the previous round's size or 0.
     */
    var videoHeight = 0
    var sourceUrl: String? = null //需要播放的视频地址
    var frameBitmap: Bitmap? = null //抽取的视频封面

    //播放进度相关
    var mVideoDuration: Int = -1 //视频总长 秒
    /**
     * Simulated seconds advanced by tickRunnable, not read from the player; it freezes while ticks
     * are removed.
     */
    var mCurrentPosition: Int = 0

    //上报需要的买点数据的对象
    var mAdType: FastAdType? = null
    var mCodePos: CodePos? = null
    var mAdPos: AdPos? = null

    companion object {
        private const val TAG = "VideoPlayView"
        /**
         * With retry counts starting at 0, a limit of 2 allows up to three extraction attempts in
         * each retry path.
         */
        private const val MAX_PRE_FRAME_RE_TRY_TIMES = 2//获取封面帧的最大重试次数
        private const val GET_FRAME_RETRY_DELAY_MS = 200L//获取封面帧的失败重试间隔
    }

    /**
     * The flag is stored even when there is no player, so initMediaPlayer can mute a player that
     * is created later; turning sound on sets volume 0.5 only on a player that already exists.
     */
    fun setSound(sound: Boolean) {
        playFlagState.setSoundOn(sound)
        val player = mMediaPlayer ?: return
        try {
            if (!sound) {
                player.setVolume(0f, 0f)
            } else {
                player.setVolume(0.5f, 0.5f)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /************************************************************************* ↓ ↓ ↓   加载资源   ************************************************************************/

    /**
     * 外部入口，设置播放地址，会进入播放流程，可传回调
     */
    fun setSourceUrl(sourceUrl: String?, listener: VideoPlayListener?) {
        if (AppDebug.isLogEnabled()) {
            Logger.debug("$TAG:[DBG]setSourceUrl url=$sourceUrl thisCls=${this.javaClass.simpleName}")
        }
        // Runs before the empty check, so the previous player and bitmap are released even when
        // the new URL is rejected.
        resetState()
        if (sourceUrl.isNullOrEmpty()) {
            // The error goes to the listener passed in; videoPlayListener and sourceUrl keep their
            // previous values in this case.
            playFlagState.notifyError(listener, mCurrentPosition, -1, -2, "empty sourceUrl")
            return
        }
        this.sourceUrl = sourceUrl
        this.videoPlayListener = listener
        // The image-only mode is checked first, so it wins over the prefetch setting when both
        // hold.
        if (autoPlayLimited) {
            //自动播放受限走图片模式：重试获取视频第一帧图片，不启动 MediaPlayer
            justLoadPreviewFrameWithRetry(sourceUrl, 0)
        } else if (shouldUsePreVideoImage) {
            //先取预览帧再启动 MediaPlayer
            initPreviewThenMediaPlayer(sourceUrl)
        } else {
            initMediaPlayer()
        }
    }

    /**
     * 重置本轮播放的状态，释放旧的播放器与封面
     */
    private fun resetState() {
        // Sets prepared to true, which every async path and runnable checks before acting.
        playFlagState.reset()
        mainHandler.removeCallbacksAndMessages(null)
        // Passes false, so the old player is stopped and released synchronously on the calling
        // thread whatever the prefetch config says.
        destroyMediaPlayer(false)
        playRound++
        mPreviewImageView.visibility = View.VISIBLE
        retryTimes = 0
        recycleBitmap()
        mCurrentPosition = 0
        mVideoDuration = -1
    }

    /**
     * Bails out after destroy. The player is created on the main thread, but setDataSource, which
     * can block on the network, runs on IO.
     */
    internal fun initMediaPlayer() {
        if (!playFlagState.isPrepared()) {
            return
        }
        val player = MediaPlayer()
        mMediaPlayer = player

        GlobalScope.launch(Dispatchers.IO) {
            var ex: Exception? = null
            try {
                player.reset()
                val source = sourceUrl ?: throw IllegalArgumentException("sourceUrl is null")
                player.setDataSource(source)
            } catch (e: Exception) {
                e.printStackTrace()
                ex = e
            }

            // 切回主线程设置监听并异步准备
            withContext(Dispatchers.Main) {
                // If a newer round or destroy swapped out mMediaPlayer, destroyMediaPlayer has
                // already released this player, so nothing more is done with it.
                if (mMediaPlayer != player || !playFlagState.isPrepared()) {
                    return@withContext
                }

                //初始化异常
                ex?.let {
                    // Only the first error in a round reaches the listener; later ones are
                    // swallowed by PlayFlagState.
                    playFlagState.notifyError(videoPlayListener, mCurrentPosition, 1, -1004, it.message.toString())
                    return@withContext
                }

                try {
                    // When sound is on, the volume is left at the MediaPlayer default rather than
                    // 0.5.
                    if (!playFlagState.isSoundOn()) {
                        player.setVolume(0f, 0f)
                    }
                    // Listeners are attached before prepareAsync so the prepared callback cannot
                    // be missed.
                    setMediaPlayerListener(player)
                    //开始预加载,预加载完成之后才会回调onPrepared
                    player.prepareAsync()
                } catch (e: Exception) {
                    playFlagState.notifyError(videoPlayListener, mCurrentPosition, 1, -1004, e.message.toString())
                }
            }
        }
    }

    /**
     * 先取预览帧图像拿到 bitmap（首帧），再初始化 MediaPlayer 播放。
     */
    private fun initPreviewThenMediaPlayer(sourceUrl: String) {
        // Captured before the IO work; a mismatch afterwards means setSourceUrl was called again.
        val round = playRound
        GlobalScope.launch(Dispatchers.IO) {
            // 预取首帧
            val bitmap = getPreviewFrame(sourceUrl)
            withContext(Dispatchers.Main) {
                if (!playFlagState.isPrepared() || round != playRound) {
                    return@withContext
                }

                // With a null bitmap no callback fires here; onReady then comes later from
                // onPrepared.
                if (bitmap != null) {
                    frameBitmap = bitmap
                    mPreviewImageView.setImageBitmap(bitmap)
                    // bitmap 已就绪，一次性回调
                    playFlagState.notifyAllReady(videoPlayListener)
                }
                // 无论 bitmap 是否就绪，都需要初始化 MediaPlayer
                initMediaPlayer()
            }
        }
    }

    /**
     * Attempts run with retryCount 0, 1 and 2, 200 ms apart; after the third null result an error
     * is reported. A pending retry is cancelled when resetState or destroy clears mainHandler.
     */
    internal fun justLoadPreviewFrameWithRetry(url: String, retryCount: Int) {
        val round = playRound
        GlobalScope.launch(Dispatchers.IO) {
            val bitmap = getPreviewFrame(url)
            withContext(Dispatchers.Main) {
                if (!playFlagState.isPrepared() || round != playRound) {
                    return@withContext
                }
                if (bitmap == null) {
                    if (retryCount < MAX_PRE_FRAME_RE_TRY_TIMES) {
                        val nextRetry = retryCount + 1
                        if (AppDebug.isLogEnabled()) {
                            Logger.debug("$TAG:initPreviewFrame retry=${nextRetry}/$MAX_PRE_FRAME_RE_TRY_TIMES")
                        }
                        mainHandler.postDelayed({ justLoadPreviewFrameWithRetry(url, nextRetry) }, GET_FRAME_RETRY_DELAY_MS)
                        return@withContext
                    }
                    playFlagState.notifyError(videoPlayListener, mCurrentPosition, 1, -1004, "extract preview frame failed")
                } else {
                    frameBitmap = bitmap
                    mPreviewImageView.setImageBitmap(bitmap)
                    // 图片模式没有 MediaPlayer，一次性回调
                    playFlagState.notifyAllReady(videoPlayListener)
                }
            }
        }
    }

    /**
     * Runs on an IO thread because setDataSource and frame decoding block. It returns null on an
     * empty URL or on any exception, and the callers treat null as a failure.
     */
    private fun getPreviewFrame(url: String?): Bitmap? {
        if (TextUtils.isEmpty(url)) {
            return null
        }

        val retriever = MediaMetadataRetriever()
        var bitmap: Bitmap? = null
        try {
            // Passes an empty header map.
            retriever.setDataSource(url, HashMap())
            // 取 0 时刻最近的关键帧
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            if (bitmap == null) {
                //失败时取任意一帧
                bitmap = retriever.frameAtTime
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Release has its own try block, so a failure there cannot discard a bitmap that
                // was already extracted.
                retriever.release()
            } catch (e: Exception) {
            }
        }
        return bitmap
    }

    /**************************************************设置播放器相关的回调*************************************************/

    internal fun setMediaPlayerListener(player: MediaPlayer) {
        // Prepare does not start playback; start happens in PlayerSurfaceListener once the texture
        // surface is available.
        player.setOnPreparedListener { mediaPlayer ->
            try {
                if (AppDebug.isLogEnabled()) {
                    Logger.debug("$TAG:[DBG]onPrepared duration=${mediaPlayer.duration}")
                }
                // Milliseconds are converted with integer division, so 15800 ms becomes 15
                // seconds.
                mVideoDuration = mediaPlayer.duration / 1000
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mCurrentPosition = 0

            //按视频宽高调整 TextureView
            mTextureView.adaptVideoSize(videoWidth, videoHeight)

            //子类扩展的初始化
            this@BaseVideoPlayLayout.onMediaPrepared()

            // prepared 的一次性回调
            playFlagState.notifyReady(videoPlayListener)
        }
        player.setOnInfoListener { mediaPlayer, what, extra ->
            if (AppDebug.isLogEnabled()) {
                Logger.debug("$TAG:[DBG]onInfo what=$what extra=$extra")
            }
            when (what) {
                //第一帧渲染
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    // Guards against repeated rendering-start info events within one round.
                    if (playFlagState.markFirstFrameShown()) {
                        //隐藏图片，显示textureview
                        mPreviewImageView.visibility = View.GONE
                        //开始计时，回调
                        mainHandler.post(tickRunnable)
                        //回调开始播放
                        playFlagState.notifyStart(videoPlayListener)
                    }
                }
            }
            // Returns true so every info event counts as handled.
            true
        }

        player.setOnVideoSizeChangedListener { _, width, height ->
            videoHeight = height
            videoWidth = width
        }
        //播放错误
        player.setOnErrorListener { _, what, extra ->
            if (AppDebug.isLogEnabled()) {
                Logger.error("$TAG:[DBG]onError what=$what extra=$extra")
            }
            // The message is empty, and only the first error of a round is delivered.
            playFlagState.notifyError(videoPlayListener, mCurrentPosition, what, extra, "")
            true
        }
        //播完
        player.setOnCompletionListener {
            // Fires at most once per round; the completion position is the simulated tick count,
            // not the player's position.
            if (playFlagState.markEndedOnce()) {
                if (AppDebug.isLogEnabled()) {
                    Logger.debug("$TAG:videoPlayEnd")
                }
                videoPlayListener?.onCompleted(mCurrentPosition)
                completedShowImage()
            }
        }
    }

    /**
     * 模拟计时，模拟播放进度
     */
    val tickRunnable = object : Runnable {
        // Reports the position first and then increments it. With a duration of 3, ticks report 0,
        // 1, 2 and 3, then call onPlayReachedEnd and stop without re-posting. A duration of 0 ends
        // the sequence on the first tick.
        override fun run() {
            try {
                onProgressTick(mCurrentPosition)
                videoPlayListener?.let {
                    it.onProgress(mCurrentPosition, mVideoDuration)
                    if (AppDebug.isLogEnabled()) {
                        Logger.error("$TAG:$mCurrentPosition:$mVideoDuration")
                    }
                }
                if (mCurrentPosition == mVideoDuration) {
                    //视频播放完毕的处理
                    onPlayReachedEnd()
                    return
                }
                // Re-posted before the increment, so the next run reports the value set just after
                // this line.
                mainHandler.postDelayed(this, 1000)
                mCurrentPosition++
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    /************************************************************************* ↑ ↑ ↑   加载资源   ************************************************************************/

    /************************************************************************* ↓ ↓ ↓   状态：暂停、恢复、销毁   ************************************************************************/
    fun onPause() {
        // Only acts while the player is playing; removing the tick keeps mCurrentPosition in step
        // with the paused video.
        val player = mMediaPlayer ?: return
        try {
            if (player.isPlaying) {
                if (AppDebug.isLogEnabled()) {
                    Logger.debug("$TAG:onPause pause")
                }
                player.pause()
                mainHandler.removeCallbacks(tickRunnable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onResume() {
        val player = mMediaPlayer ?: return
        try {
            // started is set only by PlayerSurfaceListener after player.start(), so resume never
            // starts a player that has not begun or has already completed.
            if (playFlagState.isStarted()
                && !playFlagState.isEnded()
                && !player.isPlaying
            ) {
                if (AppDebug.isLogEnabled()) {
                    Logger.debug("$TAG:onResume start")
                }
                player.start()
                mainHandler.post(tickRunnable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /************************************************************************* ↑ ↑ ↑   状态：暂停、恢复、销毁   ************************************************************************/

    /************************************************************************* ↓ ↓ ↓   播放流程的控制   ************************************************************************/

    // ========= Subclass extension hooks (default no-op) =========
    /**
     * 每秒 tick 一次，为一步时间回调，可做子类逻辑处理
     */
    open fun onProgressTick(currentSecond: Int) {}

    /**
     * MediaPlayer prepared 时回调一次
     */
    open fun onMediaPrepared() {}

    /**
     * 到达视频末尾的处理，暂时可以不做处理
     */
    open fun onPlayReachedEnd() {}

    /**
     * 由 destroy() 触发
     */
    open fun onBeforeDestroyMedia() {}

    /**
     * 销毁，上报当前播放进度
     */
    fun destroy() {
        // Makes destroy a no-op when called twice or before any setSourceUrl.
        if (!playFlagState.isPrepared()) {
            return
        }

        // Clears prepared so any coroutine, retry or frame runnable still in flight bails out.
        playFlagState.markEnded()

        // 刷新子类统计数据
        onBeforeDestroyMedia()
        // 上报播放进度
        reportVideoProgress()

        //清理当前状态
        destroyMediaPlayer()
        recycleBitmap()
        mSurface?.release()
        mSurface = null
        // Cancels the tick and any pending frame or preview retries.
        mainHandler.removeCallbacksAndMessages(null)
        // 上报监听 传入可以获得的playposition
        videoPlayListener?.onDestroyed(mCurrentPosition)
    }

    private fun destroyMediaPlayer(releaseAsync: Boolean = true) {
        // The field is cleared before release, so stale coroutines and the surface listener see no
        // player.
        val player = mMediaPlayer ?: return
        mMediaPlayer = null
        if (releaseAsync && shouldUsePreVideoImage) {
            //在 IO 线程异步释放播放器
            GlobalScope.launch(Dispatchers.IO) {
                releaseMediaPlayer(player)
            }
        } else {
            releaseMediaPlayer(player)
        }
    }

    /**
     * stop and release have separate try blocks so release still runs when stop throws.
     */
    private fun releaseMediaPlayer(player: MediaPlayer){
        try {
            player.stop()
        } catch (tr: Throwable) {
            tr.printStackTrace()
        }
        try {
            player.release()
        } catch (tr2: Throwable) {
            tr2.printStackTrace()
        }
    }

    private fun recycleBitmap() {
        try {
            val bitmap = frameBitmap ?: return
            // The view is detached from the bitmap before recycle, so it never draws a recycled
            // bitmap.
            mPreviewImageView.setImageBitmap(null)
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        } finally {
            // Cleared even on failure, so no later code reuses a bitmap that may have been
            // recycled.
            frameBitmap = null
        }
    }


    /**
     * surfaceTexture 渲染出第一帧之后的回调，此时就是mediaPlayer播放视频的过程
     */
    internal fun getFrameFromTexture() {
        // Called on every texture update, but only the first call in a round goes further.
        if (!playFlagState.markFrameRequested()) {
            return
        }

        // Set by the prefetch path, so no grab from the texture is needed.
        if (frameBitmap != null) {
            // 已有 bitmap（预取准备好但尚未被消费），直接回调，不需要再 post 轮询
            playFlagState.notifyFrameReady(videoPlayListener)
            return
        }
        // 请求 UI 线程抽帧，并轮询一短段，防止抽不到bitmap
        mainHandler.post(object : BaseRunnable() {
            override fun execute() {
                if (!playFlagState.isPrepared()) {
                    return
                }
                // Each execution increments the count: runs 1 and 2 retry after 200 ms, and run 3
                // gives up. onFrameReady then still fires, with frameBitmap left null.
                retryTimes++
                val textureView = mTextureView
                if (frameBitmap != null) {
                    playFlagState.notifyFrameReady(videoPlayListener)
                    return
                }
                // TextureView.getBitmap is called on the main thread as that view requires.
                val bitmap = textureView.bitmap /*可能返回 Bitmap 实例也可能为 null*/
                if (bitmap != null) {
                    frameBitmap = bitmap
                    playFlagState.notifyFrameReady(videoPlayListener)
                    return
                }
                // Retry 队列
                if (retryTimes <= MAX_PRE_FRAME_RE_TRY_TIMES) {
                    mainHandler.postDelayed(this, GET_FRAME_RETRY_DELAY_MS)
                    return
                }
                // 3 连失败
                playFlagState.notifyFrameReady(videoPlayListener)
            }

        })
    }

    //播放结束的时候视频变成图片
    private fun completedShowImage() {
        // Prefers the extracted frame. Otherwise it loads previewUrl with Glide, and with neither
        // available the preview stays hidden.
        frameBitmap?.let {
            mPreviewImageView.visibility = View.VISIBLE
            mPreviewImageView.setImageBitmap(it)
            return
        }
        //取封面
        if (!TextUtils.isEmpty(this.previewUrl)) {
            mPreviewImageView.visibility = View.VISIBLE
            try {
                Glide.with(context)
                    .load(this.previewUrl)
                    .into(mPreviewImageView)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    /************************************************************************* ↑ ↑ ↑   播放流程的控制   ************************************************************************/

    /************************************************************************* ↓ ↓ ↓   辅助数据   ************************************************************************/
    /**
     * 按配置的播放模式判断是否限制自动播放：1 总是限制，2 非 WIFI 时限制；激励视频不限制
     */
    private val autoPlayLimited: Boolean
        get() {
            // Reward ads are never limited, and a null adPos or config means not limited. For mode
            // 2 the network type string is compared to WIFI ignoring case.
            val adPos = mAdPos
            return mAdType != FastAdType.REWARD && adPos?.config != null &&
                when (adPos.config?.videoPlaybackMode) {
                    1 -> true
                    2 -> !AdTrackLog.networkType().equals("WIFI", ignoreCase = true)
                    else -> false
                }
        }

    /**
     * Read anew on each access, so destroyMediaPlayer follows the current config value, not the
     * value at setSourceUrl time.
     */
    private val shouldUsePreVideoImage: Boolean
        get() = AlraToStrategyConfig.obtainInstance().getPreVideoImage() == 1

    /**
     * 上报播放进度百分比
     */
    open fun reportVideoProgress() {
        // Depends on the player still existing, which is why destroy calls this first.
        mMediaPlayer ?: return
        if (mVideoDuration > 0 && mCurrentPosition > 0) {
            // For example, position 7 and duration 20 give the string 35.0%.
            val playability = ((mCurrentPosition.toFloat() / mVideoDuration) * 100).toString() + "%"

            val adType = mAdType
            val codePos = mCodePos
            val adPos = mAdPos
            // Nothing is logged unless all three ad objects were set through setAdPosData.
            if (adType != null && codePos != null && adPos != null) {
                AdLogger.logVideoProgress(adType, codePos, adPos, playability)
            }
        }
    }

    fun setAdPosData(adType: FastAdType?, codePos: CodePos?, adPos: AdPos?) {
        mAdType = adType
        mCodePos = codePos
        mAdPos = adPos
    }

    fun setPreviewImageUrl(previewImageUrl: String?) {
        previewUrl = previewImageUrl
    }

    /************************************************************************* ↑ ↑ ↑   辅助数据   ************************************************************************/

    class PlayFlagState {
        /**
         * Flags are touched from main-thread callbacks; only frameRequested is volatile. Each
         * notify method fires at most once per round, but when the listener is null the flag stays
         * unset, so a later call with a listener can still fire.
         */
        private var prepared = false                    // 已设置播放源且未销毁
        private var started = false                     // 本轮已调用 start() 开始播放
        private var ended = false                       // 本轮已播放完成
        /**
         * Not cleared by reset, so the sound choice carries across rounds; the false default keeps
         * a new player muted until setSound(true).
         */
        private var soundOn = false

        @Volatile private var frameRequested = false   // 是否已请求过抽帧
        private var firstFrameShown = false             // 本轮第一次渲染信号已输出
        private var readyNotified = false               // VideoPlayListener.onReady 已回调
        private var startNotified = false               // VideoPlayListener.onStart 已回调
        private var frameReadyNotified = false          // VideoPlayListener.onFrameReady 已回调
        private var errorNotified = false               // VideoPlayListener.onError 只回调一次
        fun isSoundOn(): Boolean = soundOn
        fun setSoundOn(enabled: Boolean) { soundOn = enabled }
        fun isPrepared(): Boolean = prepared
        fun isStarted(): Boolean = started
        fun isEnded(): Boolean = ended
        /** 销毁时标记，退出本轮播放流程 */
        fun markEnded() { prepared = false; started = false }
        /** 标记开始播放，首次返回 true（回调 onPlayStarted） */
        fun markStarted(): Boolean { if (started) return false; started = true; return true }
        /** 标记首帧已渲染，防重入 */
        fun markFirstFrameShown(): Boolean { if (firstFrameShown) return false; firstFrameShown = true; return true }
        /** 标记已播完，返回是否首次（用于 videoPlayEnd 只通知一次） */
        fun markEndedOnce(): Boolean { if (ended) return false; ended = true; return true }
        /** 标记抽帧已请求，首次返回 true */
        fun markFrameRequested(): Boolean { if (frameRequested) return false; frameRequested = true; return true }
        /** 重置所有标志位，开始新一轮 */
        fun reset() {
            // Starts a round as prepared; soundOn is left as it is.
            prepared = true
            started = false; ended = false;
            firstFrameShown = false; frameRequested = false; readyNotified = false
            startNotified = false; frameReadyNotified = false; errorNotified = false
        }

        /** 首帧 ready 的一次性回调 */
        fun notifyFrameReady(listener: VideoPlayListener?) {
            if (listener != null && !frameReadyNotified) {
                frameReadyNotified = true
                listener.onFrameReady()
            }
        }

        /** 播放器已 prepared 的一次性回调 */
        fun notifyReady(listener: VideoPlayListener?) {
            if (listener != null && !readyNotified) {
                readyNotified = true
                listener.onReady()
            }
        }

        /** 视频已开始播放的一次性回调 */
        fun notifyStart(listener: VideoPlayListener?) {
            if (listener != null && !startNotified) {
                startNotified = true
                listener.onStart()
            }
        }

        /** 错误一次性回调 */
        fun notifyError(listener: VideoPlayListener?, position: Int, what: Int, extra: Int, message: String) {
            if (listener != null && !errorNotified) {
                errorNotified = true
                listener.onError(position, what, extra, message)
            }
        }

        /**
         * 端上已拥有视频帧为bitmap，回调所有能回调的方法，时间顺序为ready -> start -> frameReady
         */
        fun notifyAllReady(listener: VideoPlayListener?) {
            // Each step is individually guarded, so steps that already fired are skipped while the
            // rest still run in order.
            notifyReady(listener)
            notifyStart(listener)
            notifyFrameReady(listener)
        }
    }
}
