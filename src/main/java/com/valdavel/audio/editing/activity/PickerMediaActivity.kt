/*
 * Lets the user pick pictures, videos or audio files from device storage and returns the chosen
 * items to the caller. A caller uses one of the companion show overloads, which puts the type, max
 * and min extras on an Intent and registers a one-off result callback. init reads those extras,
 * sets up a four-column grid, asks for storage permission and on full grant loads the matching
 * media list through MediaUtils into the adapter. The confirm button runs nextStep, which checks
 * the selection count against min before returning the adapter's checked models as a parcelable
 * list.
 */
package com.valdavel.audio.editing.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.valdavel.audio.editing.R
import com.valdavel.audio.editing.ad.AdActivity
import com.valdavel.audio.editing.adapter.PickerMediaAdapter
import com.valdavel.audio.editing.entity.MediaModel
import com.valdavel.audio.editing.util.MediaUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_picker_media.*

class PickerMediaActivity : AdActivity() {
    /**
     * Type codes match typePicture, typeVideo and typeAudio; any value other than typePicture or
     * typeVideo is treated as audio throughout.
     */
    private var type = typePicture  // 1 图片  2 视频 3音频
    // Upper bound on the selection, read from the extras and handed to the adapter when it is
    // built.
    private var max = 1
    // Lower bound checked only in nextStep when the user confirms; defaults to 1.
    private var min = 1
    private lateinit var adapter: PickerMediaAdapter
    // Set once in init from type and reused in the empty-list placeholder and in the nextStep
    // tips.
    private lateinit var title:String

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener{finish() }
        topBar.addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener { nextStep() }
        type = intent.getIntExtra(paramsType, type)
        title = when (type) {
            typePicture -> "图片"
            typeVideo -> "视频"
            else -> "音频"
        }
        topBar.setTitle(title)

        max = intent.getIntExtra(paramsMax, max)
        min = intent.getIntExtra(paramsMin, min)

        // The adapter starts empty and is filled later by a load callback through setNewInstance.
        adapter = PickerMediaAdapter(ArrayList(), max)
        recycler_picker_media.layoutManager = GridLayoutManager(this, 4)
        recycler_picker_media.adapter = adapter
        // Turning off change animations makes item-change updates redraw in place instead of
        // cross-fading.
        val anim = recycler_picker_media.itemAnimator as SimpleItemAnimator
        anim.supportsChangeAnimations = false

        //1.申请动态读写权限
        XXPermissions.with(this)
                .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        // A partial grant counts as a denial, so nothing loads unless both storage
                        // permissions are granted.
                        if (all)
                            when (type) {
                                typePicture -> loadPic()
                                typeVideo -> loadVideo()
                                else -> loadAudio()
                            }
                        else
                            noPermission()
                    }

                    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                        noPermission()
                    }
                })

        showSecondPageAd_TwoBanner(bannerView,bannerView2)
    }

    // Shows an error placeholder whose button opens the permission settings for both storage
    // permissions; only the message text differs by type.
    private fun noPermission() {
        if (type == typePicture)
            empty_picker_media.show(false, "未授予访问存储权限，无法访问本地图片！", "", "去授权") {
                XXPermissions.startPermissionActivity(this@PickerMediaActivity, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
            }
        else if (type == typeVideo)
            empty_picker_media.show(false, "未授予访问存储权限，无法访问本地视频！", "", "去授权") {
                XXPermissions.startPermissionActivity(this@PickerMediaActivity, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
            }
        else
            empty_picker_media.show(false, "未授予访问存储权限，无法访问本地音频！", "", "去授权") {
                XXPermissions.startPermissionActivity(this@PickerMediaActivity, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
            }
    }

    // After returning from the settings page, reloads the list only if both permissions are now
    // granted and shows a loading placeholder first; if they are still missing, the error
    // placeholder stays.
    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        if (XXPermissions.isGranted(this,Permission.WRITE_EXTERNAL_STORAGE,Permission.READ_EXTERNAL_STORAGE)){
            empty_picker_media.show(true, "正在加载...", null, null,null)
            when (type) {
                typePicture -> loadPic()
                typeVideo -> loadVideo()
                else -> loadAudio()
            }
        }
    }

    // Each load method swaps the whole adapter list with the result and then updates the
    // placeholder, so reloading replaces rather than appends.
    private fun loadPic() {
        MediaUtils.loadPictures(this, object : MediaUtils.LoadMediaCallback {
            override fun callback(list: ArrayList<MediaModel>) {
                adapter.setNewInstance(list)
                isEmpty()
            }
        })
    }

    private fun loadVideo() {
        MediaUtils.loadVideos(this, object : MediaUtils.LoadMediaCallback {
            override fun callback(list: ArrayList<MediaModel>) {
                adapter.setNewInstance(list)
                isEmpty()
            }
        })
    }

    private fun loadAudio() {
        MediaUtils.loadAudios(this, object : MediaUtils.LoadMediaCallback {
            override fun callback(list: ArrayList<MediaModel>) {
                adapter.setNewInstance(list)
                isEmpty()
            }
        })
    }

    // Hides the placeholder when the adapter has items; otherwise shows an empty message built
    // from title.
    private fun isEmpty() {
        if (adapter.itemCount > 0)
            empty_picker_media.hide()
        else
            empty_picker_media.show(false, "暂无${title}", null,null, null)
    }

    // Validates the selection before returning it. With min = 3 and two items checked, the empty
    // check passes, 2 < 3 shows the minimum tip, and the activity stays open.
    private fun nextStep() {
        if (adapter.checkModels.isEmpty()) {
            showNormalTip(topBar, "请选择${title}")
            return
        }
        if (adapter.checkModels.size < min) {
            // Pictures use a different measure word in the tip than videos and audio.
            showNormalTip(topBar, when (type) {
                typePicture -> "最少${min}张${title}"
                else -> "最少${min}个${title}"
            })
            return
        }

        val i = Intent()
        // The checked models go back under the same key that the show callback reads with
        // getParcelableArrayListExtra.
        i.putExtra(pickerMedia, adapter.checkModels)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    override fun getContentViewId(): Int = R.layout.activity_picker_media

    companion object {
        private const val paramsType = "type"
        private const val paramsMax = "max"
        private const val paramsMin = "min"
        private const val pickerMedia = "pickerMedia"

        const val typePicture = 1
        const val typeVideo = 2
        const val typeAudio = 3

        @JvmStatic
        fun show(context: ComponentActivity?, type: Int, listener: PickerListener?) {
            // Picks exactly one item, since min and max are both 1.
            show(context, type, 1, 1, listener)
        }

        @JvmStatic
        fun show(context: ComponentActivity?, type: Int, max: Int, listener: PickerListener?) {
            // Sets only max and fixes min at 1.
            show(context, type, 1, max, listener)
        }

        @JvmStatic
        fun show(context: ComponentActivity?, type: Int, min: Int, max: Int, listener: PickerListener?) {
            // A null context makes this a no-op and the listener is never called.
            context ?: return
            val intent = Intent(context, PickerMediaActivity::class.java)
            intent.putExtra(paramsType, type)
            intent.putExtra(paramsMax, max)
            intent.putExtra(paramsMin, min)
            // Adding System.nanoTime() to the key gives each launch its own registry entry, so
            // repeated launches do not clash.
            context.activityResultRegistry.register(pickerMedia + System.nanoTime(), ActivityResultContracts.StartActivityForResult()) {
                val data = it.data
                if (it.resultCode == Activity.RESULT_OK && data != null) {
                    val mediaModels: ArrayList<MediaModel>? = data.getParcelableArrayListExtra(pickerMedia)
                    // Cancelling, a missing Intent or an empty list never reaches the listener.
                    if (!mediaModels.isNullOrEmpty())
                        listener?.onPicker(mediaModels)
                }
            }.launch(intent)
        }
    }

    interface PickerListener {
        fun onPicker(mediaList: ArrayList<MediaModel>)
    }
}
