/*
 * Home screen that routes button taps to feature screens. Two buttons open LocalAudioActivity
 * directly, each with its own type and title. The tool buttons first store an index in clickPos
 * and show a video ad. After the ad closes, adCloseCallBack reads that index and opens the
 * matching tool, so clickPos must be set before the ad is shown. When init runs, a full-screen
 * video ad and two banners are also loaded unless ads are disabled.
 */
package com.valdavel.audio.editing.activity

import com.valdavel.audio.editing.R
import com.valdavel.audio.editing.ad.AdActivity
import com.valdavel.audio.editing.ad.AdConfig
import com.valdavel.audio.editing.ad.AdManager
import com.valdavel.audio.editing.ad.TTAdManagerHolder
import com.valdavel.audio.editing.entity.MediaModel
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity

/**
 * 主页面
 */
class MainActivity : AdActivity() {
    override fun init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        qib_bdsp.setOnClickListener {
            // Type 1 loads without a folder and adds the record button; type 2 loads from the
            // app's audio path.
            startActivity<LocalAudioActivity>("type" to 1, "title" to "本地音频")
        }
        qib_wdzp.setOnClickListener {
            startActivity<LocalAudioActivity>("type" to 2, "title" to "我的作品")
        }
        iv_seting.setOnClickListener {
            startActivity<MineActivity>()
        }

        qib_cj.setOnClickListener {
            // This is written before showVideoAd because adCloseCallBack reads it only after the
            // ad closes.
            clickPos = 0
            showVideoAd()
        }
        qib_pj.setOnClickListener {
            clickPos = 1
            showVideoAd()
        }
        qib_bs.setOnClickListener {
            clickPos = 2
            showVideoAd()
        }
        qib_hy.setOnClickListener {
            clickPos = 3
            showVideoAd()
        }
        qib_tq.setOnClickListener {
            clickPos = 4
            showVideoAd()
        }

        qib_yl.setOnClickListener {
            clickPos = 6
            showVideoAd()
        }
        // Runs after all listeners are attached, so the buttons work even if ad loading returns
        // early.
        showDialogAd()
    }

    // 点击位置
    private var clickPos = 0
    /**
     * The case 0 trim screen gets flag 4, case 2 speed gets flag 3, and case 6 gets flag 2, all on
     * the same SelectAudioActivity. Case 5 sends no flag.
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        when (clickPos) {
            0 -> {
                // 裁剪
                startActivity<SelectAudioActivity>("flag" to 4)
            }
            1 -> {
                // 拼接
                PickerMediaActivity.show(mActivity, PickerMediaActivity.typeAudio, 2, 2, object : PickerMediaActivity.PickerListener {
                    override fun onPicker(mediaList: ArrayList<MediaModel>) {
                        startActivity<JointActivity>("videoPath1" to mediaList[0], "videoPath2" to mediaList[1])
                    }
                })
            }
            2 -> {
                // 变速
                startActivity<SelectAudioActivity>("flag" to 3)
            }
            3 -> {
                // 混音
                PickerMediaActivity.show(mActivity, PickerMediaActivity.typeAudio, 2, 2, object : PickerMediaActivity.PickerListener {
                    override fun onPicker(mediaList: ArrayList<MediaModel>) {
                        startActivity<HunhActivity>("videoPath1" to mediaList[0], "videoPath2" to mediaList[1])
                    }
                })
            }
            4 -> {
                // 提取
                PickerMediaActivity.show(mActivity, PickerMediaActivity.typeVideo, object : PickerMediaActivity.PickerListener {
                    override fun onPicker(mediaList: ArrayList<MediaModel>) {
                        startActivity<VideoToAudioActivity>("videoPath" to mediaList[0])
                    }
                })
            }
            5 -> {
                startActivity<SelectAudioActivity>()
            }
            6 -> {
                startActivity<SelectAudioActivity>("flag" to 2)
            }
        }
    }

    /**
     * 加载全屏视频广告和横幅广告
     */
    private fun showDialogAd() {
        // When ads are disabled, this returns before the permission request and before both the
        // full-screen and banner ads load.
        if (AdConfig.adDisable) return
        TTAdManagerHolder.get().requestPermissionIfNecessary(this)
        AdManager.getInstance().setActivity(this).loadFullVideoAd(false)
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_main
    }
}
