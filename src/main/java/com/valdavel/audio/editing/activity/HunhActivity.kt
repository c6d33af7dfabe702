/*
 * Lets the user trim two audio tracks with draggable handles, preview either source file, and mix
 * the two trimmed ranges into one new file with FFmpeg. init reads both MediaModel extras, fills
 * the labels and wires up the two trimmers. Each trimmer's touch handlers turn handle positions
 * into start and end times and write them into labels. The mix button starts a chain: cut trims
 * track one, its success starts cut2 to trim track two, and that success starts hunh to mix the
 * two intermediate files, whose paths travel through the outFilePath fields. One MediaPlayer
 * serves both preview buttons, and playPos records which track it last played.
 */
package com.valdavel.audio.editing.activity

import android.media.MediaPlayer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import com.valdavel.audio.editing.App
import com.valdavel.audio.editing.R
import com.valdavel.audio.editing.ad.AdActivity
import com.valdavel.audio.editing.entity.MediaModel
import com.valdavel.audio.editing.util.FileUtils
import com.valdavel.audio.editing.util.MediaUtils
import com.valdavel.audio.editing.util.ThisUtils
import com.valdavel.audio.editing.util.ToastUtils
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import kotlinx.android.synthetic.main.activity_hunh.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

/**
 * Trim times live in two places, the Int fields set by the handles and the start and end labels,
 * and only the label text reaches FFmpeg.
 */
class HunhActivity : AdActivity() {
    lateinit var media1:MediaModel
    lateinit var media2:MediaModel
    /**
     * These times are in the units of durationV. The touch handlers write them, and they are only
     * used to format labels.
     */
    private var startTime = 0
    private var endTime = 0
    private var startTime2 = 0
    private var endTime2 = 0
    /**
     * Handle bounds are captured after the first layout in initcut1 and initcut2, and stay 0 until
     * those posted blocks run. They clamp drags, act as divisors in the time mapping, and are
     * where handles return after a new pick.
     */
    private var leftCutX: Float = 0f
    private var rightCutX: Float = 0f
    private var leftCutX2: Float = 0f
    private var rightCutX2: Float = 0f
    /**
     * Holds 1 or 2, the track whose icon shows pause while playing. It starts at 1.
     */
    private var playPos: Int = 1
    /**
     * A single player is created with the activity, reused for every preview, and released in
     * onDestroy.
     */
    private val mMediaPlayer: MediaPlayer = MediaPlayer()
    private val mCurrentDialogStyle = R.style.QMUI_Dialog

    override fun getContentViewId(): Int {
        return R.layout.activity_hunh
    }

    override fun init() {
        topBar.setTitle("混合")
        topBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The non-null assertions throw if either extra is missing, so callers must supply both
        // keys.
        media1 =intent.getParcelableExtra<MediaModel>("videoPath1")!!
        media2 =intent.getParcelableExtra<MediaModel>("videoPath2")!!

        tv_name.text = media1.name
        tv_name2.text = media2.name
        // The end and sum labels start at the full duration because the selection begins as the
        // whole file. cut later sends start and end label text to FFmpeg.
        end_time.text = media1.duration
        sum_time.text = media1.duration
        end_time2.text = media2.duration
        sum_time2.text = media2.duration
        // Both trimmers must be wired before the user can touch them. Their posted blocks record
        // bounds only once layout has run.
        initcut1()
        initcut2()
        initListener()

        // Shows a notice whose two actions both only dismiss it, every time init runs.
        QMUIDialog.MessageDialogBuilder(mActivity)
            .setTitle("提示")
            .setMessage("混音后音频时长为最短音频的时长")
            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
            .addAction("取消", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog?, index: Int) {
                    dialog!!.dismiss()
                }
            })
            .addAction(0, "确定", 0, object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog?, index: Int) {
                    dialog!!.dismiss()
                }
            })
            .create(mCurrentDialogStyle).show()

        showSecondPageAd_TwoBanner(bannerView,bannerView2)
    }

    private fun initListener(){
        // Tapping the icon of the track already in playPos toggles it: a playing file pauses and
        // both icons reset, otherwise onPlay starts the file from its beginning, since onPlay
        // resets the player. Tapping the other track's icon switches playPos and plays that track.
        // iv_num2 below mirrors this for track two.
        iv_num.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (playPos == 1) {
                    if (mMediaPlayer != null) {
                        if(mMediaPlayer.isPlaying){
                            mMediaPlayer.pause()
                            iv_num.setImageResource(R.mipmap.ic_play)
                            iv_num2.setImageResource(R.mipmap.ic_play)
                        }else{
                            playPos=1
                            onPlay(media1)
                        }
                    }else{
                        playPos=1
                        onPlay(media1)
                    }
                }else{
                    playPos=1
                    onPlay(media1)
                }
            }
        })
        iv_num2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (playPos == 2) {
                    if (mMediaPlayer != null) {
                        if(mMediaPlayer.isPlaying){
                            mMediaPlayer.pause()
                            iv_num.setImageResource(R.mipmap.ic_play)
                            iv_num2.setImageResource(R.mipmap.ic_play)
                        }else{
                            playPos=2
                            onPlay(media2)
                        }
                    }else{
                        playPos=2
                        onPlay(media2)
                    }
                }else{
                    playPos=2
                    onPlay(media2)
                }
            }
        })
        // The top-bar text button starts the trim-and-mix chain.
        topBar.addRightTextButton("混合", R.id.top_bar_right_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                cut()
            }
        })
        // Removing track one only hides its panel and shows the add row. cut reads this visibility
        // to refuse mixing.
        iv_del.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Cl_1.visibility=View.GONE
                add1.visibility=View.VISIBLE
            }
        })
        tv_add1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the first picked item is used, so an empty list would throw on index 0.
                PickerMediaActivity.show(mActivity, PickerMediaActivity.typeAudio, object : PickerMediaActivity.PickerListener {
                    override fun onPicker(mediaList: ArrayList<MediaModel>) {
                        // The selection goes back to the whole new file: handles to their bounds,
                        // and the labels cut() passes to FFmpeg to its start and end.
                        media1 = mediaList[0]
                        tv_end_time.text = media1.duration
                        tv_name.text = media1.name
                        iv_cutter_left.x = leftCutX
                        iv_cutter_right.x = rightCutX
                        tv_start_time.text = "00:00:00"
                        start_time.text = "00:00:00"
                        end_time.text = media1.duration
                        sum_time.text = media1.duration
                        Cl_1.visibility=View.VISIBLE
                        add1.visibility=View.GONE
                    }
                })
            }
        })
        iv_del2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Cl_2.visibility=View.GONE
                add2.visibility=View.VISIBLE
            }
        })
        tv_add2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PickerMediaActivity.show(mActivity, PickerMediaActivity.typeAudio, object : PickerMediaActivity.PickerListener {
                    override fun onPicker(mediaList: ArrayList<MediaModel>) {
                        // Mirrors the track-one picker: handles go back to leftCutX2 and
                        // rightCutX2, and the labels go back to the whole new file.
                        media2 = mediaList[0]
                        Cl_2.visibility=View.VISIBLE
                        add2.visibility=View.GONE
                        tv_end_time2.text = media2.duration
                        tv_name2.text = media2.name
                        iv_cutter_left2.x = leftCutX2
                        iv_cutter_right2.x = rightCutX2
                        tv_start_time2.text = "00:00:00"
                        start_time2.text = "00:00:00"
                        end_time2.text = media2.duration
                        sum_time2.text = media2.duration
                    }
                })
            }
        })
    }

    /**
     * Sets up track one's waveform insets and the two drag handles that choose its start and end.
     */
    private fun initcut1() {
        // post defers this until after layout, when handle widths and x positions are real; run
        // directly they would still be 0.
        iv_cutter_left.post( Runnable {
            val params = iv_cutter_audio.layoutParams as RelativeLayout.LayoutParams
            // Insetting the waveform by half a handle width on each side makes the handle centers
            // line up with the waveform's ends.
            params.marginStart = iv_cutter_left.width / 2
            params.marginEnd = iv_cutter_left.width / 2
            iv_cutter_audio.layoutParams = params

            val params2 = v_cutter_audio_bg.layoutParams as RelativeLayout.LayoutParams
            params2.height = iv_cutter_audio.height
            params2.marginStart = iv_cutter_left.width / 2
            params2.marginEnd = iv_cutter_left.width / 2
            v_cutter_audio_bg.layoutParams = params2

            // The selection highlight starts half a handle to the left, and drags then drive its x
            // and width.
            val params23 = v_cutter_audio_bg1.layoutParams as RelativeLayout.LayoutParams
            params23.height = iv_cutter_audio.height
            params23.marginStart = -iv_cutter_left.width / 2
            params23.marginEnd = iv_cutter_left.width / 2
            v_cutter_audio_bg1.layoutParams = params23

            // These starting x values become the fixed drag bounds. rightCutX also serves as the
            // full-width divisor when positions are turned into times.
            leftCutX = iv_cutter_left.x
            rightCutX = iv_cutter_right.x
        })
        // event.x is relative to the handle, so x minus the grab point from ACTION_DOWN is how far
        // the finger has moved away from where it grabbed. Each MOVE adds that to the handle's x.
        var lastLeftX = 0f
        iv_cutter_left.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val x = event.x
                if (event.action == MotionEvent.ACTION_DOWN) {
                    lastLeftX = event.x
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    val offsetX = x - lastLeftX
                    // The left handle stays between leftCutX and one handle width before the right
                    // handle. For example, with the right handle at 600 and a width of 40, left
                    // can go no further than 560.
                    if (iv_cutter_left.x + offsetX < leftCutX) {
                        iv_cutter_left.x = leftCutX
                    } else if (iv_cutter_left.x + offsetX > iv_cutter_right.x - iv_cutter_left.width) {
                        iv_cutter_left.x = iv_cutter_right.x - iv_cutter_left.width
                    } else {
                        iv_cutter_left.x = iv_cutter_left.x + offsetX
                    }
                    // The highlight spans from the left handle's center to the right handle's x.
                    v_cutter_audio_bg1.x = iv_cutter_left.x + iv_cutter_left.width / 2

                    val params = v_cutter_audio_bg1.layoutParams as RelativeLayout.LayoutParams
                    params.width = (iv_cutter_right.x - iv_cutter_left.x).toInt()
                    v_cutter_audio_bg1.layoutParams = params
                    // 按滑块位置换算开始时间
                    startTime = if (iv_cutter_left.x == 0f) {
                        0
                    } else {
                        (iv_cutter_left.x / rightCutX * media1.durationV.toInt()).toInt()
                    }
                    // Worked example of the mapping above: with rightCutX 800, the left handle at
                    // 200 and durationV 60000, startTime is 200 / 800 * 60000 = 15000. The first
                    // branch gives 0 only when x is exactly 0f.
                    tv_start_time.text = ThisUtils.updateTime(startTime)
                    start_time.text = ThisUtils.updateTime(startTime)

                    // The sum is recomputed from the two formatted label strings, not from the Int
                    // fields.
                    sum_time.text =  ThisUtils.calcTime(start_time.text.toString(),end_time.text.toString())
                }
                // Returning true consumes every event, so the handle keeps receiving the MOVE
                // stream after DOWN.
                return true
            }
        })

        var lastRightX = 0f
        iv_cutter_right.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val x = event.x
                if (event.action == MotionEvent.ACTION_DOWN) {
                    lastRightX = event.x
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    val offsetX = x - lastRightX
                    // The right handle stays between one handle width past the left handle and the
                    // captured rightCutX.
                    if (iv_cutter_right.x + offsetX > rightCutX) {
                        iv_cutter_right.x = rightCutX
                    } else if (iv_cutter_right.x + offsetX < iv_cutter_left.x + iv_cutter_left.width) {
                        iv_cutter_right.x = iv_cutter_left.x + iv_cutter_left.width
                    } else {
                        iv_cutter_right.x = iv_cutter_right.x + offsetX

                    }
                    val params = v_cutter_audio_bg1.layoutParams as RelativeLayout.LayoutParams
                    params.width = (iv_cutter_right.x - iv_cutter_left.x).toInt()
                    v_cutter_audio_bg1.layoutParams = params
                    // 按滑块位置换算结束时间

                    endTime = if (iv_cutter_right.x == rightCutX) {
                        // At the right bound the end is the full duration, taken directly.
                        media1.durationV.toInt()

                    } else {
                        Log.i("8899", "initcut1: "+media1.durationV.toInt())
                        Log.i("8899", "initcut1:(rightCutX - iv_cutter_right.x) "+(rightCutX - iv_cutter_right.x))
                        Log.i("8899", "initcut1:(rightCutX - iv_cutter_right.x) "+(rightCutX - iv_cutter_right.x))
                        Log.i("8899", "initcut1:(rightCutX - iv_cutter_right.x) / rightCutX  "+(rightCutX - iv_cutter_right.x)/ rightCutX)
                        Log.i("8899", "in((rightCutX - iv_cutter_right.x) / rightCutX * media1.durationV) "+(rightCutX - iv_cutter_right.x)/ rightCutX * media1.durationV)
                        // Otherwise the end counts back from the full duration by the share of
                        // width the handle has moved left. With rightCutX 800, the handle at 600
                        // and durationV 60000, 200 / 800 * 60000 = 15000 is taken off, giving
                        // 45000.
                        media1.durationV.toInt() - ((rightCutX - iv_cutter_right.x) / rightCutX * media1.durationV).toInt()

                    }
                    end_time.text = ThisUtils.updateTime(endTime)
                    sum_time.text = ThisUtils.calcTime(start_time.text.toString(),end_time.text.toString())
                }
                return true
            }
        })
    }

    /**
     * Repeats initcut1 for track two, using the views with suffix 2, the fields leftCutX2 and
     * rightCutX2, and media2's duration.
     */
    private fun initcut2() {
        iv_cutter_left2.post( Runnable {
            val params = iv_cutter_audio2.layoutParams as RelativeLayout.LayoutParams
            params.marginStart = iv_cutter_left2.width / 2
            params.marginEnd = iv_cutter_left2.width / 2
            iv_cutter_audio2.layoutParams = params

            val params2 = v_cutter_audio_bg2.layoutParams as RelativeLayout.LayoutParams
            params2.height = iv_cutter_audio2.height
            params2.marginStart = iv_cutter_left2.width / 2
            params2.marginEnd = iv_cutter_left2.width / 2
            v_cutter_audio_bg2.layoutParams = params2

            val params23 = v_cutter_audio_bg12.layoutParams as RelativeLayout.LayoutParams
            params23.height = iv_cutter_audio2.height
            params23.marginStart = -iv_cutter_left2.width / 2
            params23.marginEnd = iv_cutter_left2.width / 2
            v_cutter_audio_bg12.layoutParams = params23
            leftCutX2 = iv_cutter_left2.x
            rightCutX2 = iv_cutter_right2.x
        })
        var lastLeftX = 0f
        iv_cutter_left2.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val x = event.x
                if (event.action == MotionEvent.ACTION_DOWN) {
                    lastLeftX = event.x
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    val offsetX = x - lastLeftX
                    if (iv_cutter_left2.x + offsetX < leftCutX2) {
                        iv_cutter_left2.x = leftCutX2
                    } else if (iv_cutter_left2.x + offsetX > iv_cutter_right2.x - iv_cutter_left2.width) {
                        iv_cutter_left2.x = iv_cutter_right2.x - iv_cutter_left2.width
                    } else {
                        iv_cutter_left2.x = iv_cutter_left2.x + offsetX
                    }
                    v_cutter_audio_bg12.x = iv_cutter_left2.x + iv_cutter_left2.width / 2

                    val params = v_cutter_audio_bg12.layoutParams as RelativeLayout.LayoutParams
                    params.width = (iv_cutter_right2.x - iv_cutter_left2.x).toInt()
                    v_cutter_audio_bg12.layoutParams = params
                    // 按滑块位置换算开始时间

                    startTime2 = if (iv_cutter_left2.x == 0f) {
                        0
                    } else {
                        (iv_cutter_left2.x / rightCutX2 * media2.durationV.toInt()).toInt()
                    }
                    // Same mapping as track one, against rightCutX2 and media2.durationV.
                    tv_start_time2.text = ThisUtils.updateTime(startTime2)
                    start_time2.text = ThisUtils.updateTime(startTime2)

                    sum_time2.text =  ThisUtils.calcTime(start_time2.text.toString(),end_time2.text.toString())
                }
                return true
            }
        })

        var lastRightX = 0f
        iv_cutter_right2.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val x = event.x
                if (event.action == MotionEvent.ACTION_DOWN) {
                    lastRightX = event.x
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    val offsetX = x - lastRightX
                    if (iv_cutter_right2.x + offsetX > rightCutX2) {
                        iv_cutter_right2.x = rightCutX2
                    } else if (iv_cutter_right2.x + offsetX < iv_cutter_left2.x + iv_cutter_left2.width) {
                        iv_cutter_right2.x = iv_cutter_left2.x + iv_cutter_left2.width
                    } else {
                        iv_cutter_right2.x = iv_cutter_right2.x + offsetX

                    }
                    val params = v_cutter_audio_bg12.layoutParams as RelativeLayout.LayoutParams
                    params.width = (iv_cutter_right2.x - iv_cutter_left2.x).toInt()
                    v_cutter_audio_bg12.layoutParams = params
                    // 按滑块位置换算结束时间

                    endTime2 = if (iv_cutter_right2.x == rightCutX2) {
                        media2.durationV.toInt()

                    } else {
                        // With rightCutX2 800, the handle at 700 and durationV 40000, 5000 is
                        // taken off, giving 35000.
                        media2.durationV.toInt() - ((rightCutX2 - iv_cutter_right2.x) / rightCutX2 * media2.durationV).toInt()

                    }
                    end_time2.text = ThisUtils.updateTime(endTime2)
                    sum_time2.text = ThisUtils.calcTime(start_time2.text.toString(),end_time2.text.toString())
                }
                return true
            }
        })
    }

    /**
     * Plays the whole source file of the given track, not the trimmed range. Both icons are reset
     * first, and only the icon for playPos shows pause.
     */
    fun onPlay(model:MediaModel) {
        iv_num.setImageResource(R.mipmap.ic_play)
        iv_num2.setImageResource(R.mipmap.ic_play)
        try {
            if (mMediaPlayer.isPlaying) {
                mMediaPlayer.pause()
            }
            // reset returns the player to its idle state, which setDataSource requires on a player
            // that was used before. prepare then blocks the UI thread until the file is ready.
            mMediaPlayer.reset()
            mMediaPlayer.setDataSource(model.path)
            mMediaPlayer.setLooping(false)
            mMediaPlayer.prepare();
            // The completion listener is set again on every play and only resets both icons to
            // play.
            mMediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
                override fun onCompletion(mp: MediaPlayer?){
                    iv_num.setImageResource(R.mipmap.ic_play)
                    iv_num2.setImageResource(R.mipmap.ic_play)
                }
            })
            mMediaPlayer.start();
            when (playPos) {
                1 -> {
                    iv_num.setImageResource(R.mipmap.ic_pause)
                }
                2 -> {
                    iv_num2.setImageResource(R.mipmap.ic_pause)
                }
            }

        } catch (e:Exception) {
            // On any failure both icons stay on play, since they were reset before the try.
            Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Acts only while playing: the pause and reset leave the player idle, so the next tap goes
     * through onPlay and prepares it again.
     */
    override fun onPause() {
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
            mMediaPlayer.reset()
            iv_num.setImageResource(R.mipmap.ic_play)
            iv_num2.setImageResource(R.mipmap.ic_play)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // After release the player cannot be used again, so this must be the last use of it.
        mMediaPlayer.release()
        super.onDestroy()
    }
    /**
     * The two intermediate trimmed files are shared across the chain: cut sets outFilePath, cut2
     * sets outFilePath2, and hunh reads both, so the steps must run in that order.
     */
    var outFilePath=""
    var  outFilePath2=""
    fun cut(){
        // A removed track stays in media1 or media2 until another is picked, so it is not mixed.
        if (Cl_1.visibility != View.VISIBLE || Cl_2.visibility != View.VISIBLE) {
            ToastUtils.show("请选择音频！")
            return
        }
        // Builds the output name from the app's audio directory, a fixed prefix, a random file
        // name and FileUtils.getSuffix of the source name.
        outFilePath = "${App.getContext().audioPath}/audio_hb1_${FileUtils.getRandomFileName()}${FileUtils.getSuffix(media1.name)}"

        // This loading state stays until a success or error callback in cut, cut2 or hunh hides
        // it.
        showLoading("混合中")
        // runCmd is launched off the UI thread. The callbacks wrap their work in runOnUiThread
        // before touching views or starting the next step.
        GlobalScope.launch {
            // Start and end go to FFmpeg as the label strings, either formatted by
            // ThisUtils.updateTime or taken from the duration text.
            FFmpegCommand.runCmd(FFmpegUtils.cutAudio(media1.path, start_time.text.toString(), end_time.text.toString(), outFilePath), object : CommonCallBack() {
                override fun onCancel() {
                    super.onCancel()
                }

                // Success starts track two's trim on the UI thread, because cut2 reads the label
                // views.
                override fun onComplete() {
                    runOnUiThread {
                        cut2()
                    }
                }

                override fun onStart() {
                    super.onStart()
                }

                // At this point only the first intermediate path exists to remove.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    runOnUiThread {
                        MediaUtils.deleteAudio(mActivity,outFilePath)
                        hideLoading()
                        ToastUtils.show("混合失败")
                    }
                }
            })
        }
    }
    fun cut2(){
        // Track two's trim works like cut, using media2 and the labels ending in 2.
        outFilePath2 = "${App.getContext().audioPath}/audio_hb2_${FileUtils.getRandomFileName()}${FileUtils.getSuffix(media2.name)}"

        GlobalScope.launch {
            FFmpegCommand.runCmd(FFmpegUtils.cutAudio(media2.path, start_time2.text.toString(), end_time2.text.toString(), outFilePath2), object : CommonCallBack() {
                override fun onCancel() {
                    super.onCancel()
                }

                override fun onComplete() {
                    runOnUiThread {
                        hunh()
                    }
                }

                override fun onStart() {
                    super.onStart()
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    runOnUiThread {
                        hideLoading()
                        // Both intermediate paths are removed after the second trim fails.
                        MediaUtils.deleteAudio(mActivity,outFilePath)
                        MediaUtils.deleteAudio(mActivity,outFilePath2)
                        ToastUtils.show("混合失败")
                    }
                }
            })
        }
    }
    fun hunh(){
        // The mixed file takes its suffix from media2's name and gets a new random file name.
        val outFilePath3 = "${App.getContext().audioPath}/audio_hb3_${FileUtils.getRandomFileName()}${FileUtils.getSuffix(media2.name)}"

        GlobalScope.launch {
            // Mixes the two trimmed intermediates into the final file.
            FFmpegCommand.runCmd(FFmpegUtils.mixAudio(outFilePath,outFilePath2, outFilePath3), object : CommonCallBack() {

                override fun onCancel() {
                    super.onCancel()
                }

                // On success the intermediates are deleted, the final file is registered with the
                // system media store, and the works list opens with type 2 before this screen
                // finishes.
                override fun onComplete() {
                    runOnUiThread {
                        hideLoading()
                        ToastUtils.show("混合成功")
                        MediaUtils.deleteAudio(mActivity,outFilePath)
                        MediaUtils.deleteAudio(mActivity,outFilePath2)
                        MediaUtils.refreshSystemMedia(mActivity,outFilePath3)

                        startActivity<LocalAudioActivity>("type" to 2,"title" to "我的作品");

                        finish()
                    }
                }

                override fun onStart() {
                    super.onStart()
                }

                // Failure removes all three files and leaves the user on this screen.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    runOnUiThread {
                        hideLoading()
                        MediaUtils.deleteAudio(mActivity,outFilePath)
                        MediaUtils.deleteAudio(mActivity,outFilePath2)
                        MediaUtils.deleteAudio(mActivity,outFilePath3)
                        ToastUtils.show("混合失败")
                    }
                }
            })
        }
    }
}
