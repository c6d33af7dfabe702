/*
 * Describes one media file and carries it between screens as a Parcelable. Setters fill it from a
 * query or a test. writeToParcel flattens the ten fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Size and duration are
 * each kept twice, as a number and as display text. setDuration keeps the duration pair in step,
 * while sizeV and size are set separately.
 */
package com.valdavel.audio.editing.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdavel.audio.editing.util.ThisUtils;

/**
 * A picture, audio or video file from the media store.
 */
public class MediaModel implements Parcelable {
    private String path;
    private String name;
    /** Size in bytes. */
    private long sizeV;
    /** Size as text, e.g. "1.50MB". */
    private String size;
    private String mimeType;
    private int width;
    private int height;
    /** 0 picture, 1 audio, 2 video. */
    private int flag;
    /** Duration in ms. */
    private long durationV;
    /** Duration as "HH:mm:ss". */
    private String duration;

    public MediaModel() {
    }

    /**
     * Reads must match writeToParcel exactly in order and type; for example, swapping the readLong
     * of sizeV with the readString of size would misread every later field.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        sizeV = in.readLong();
        size = in.readString();
        mimeType = in.readString();
        // width and height have setters but no getters, yet they still travel in the parcel.
        width = in.readInt();
        height = in.readInt();
        flag = in.readInt();
        durationV = in.readLong();
        duration = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(sizeV);
        dest.writeString(size);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(flag);
        dest.writeLong(durationV);
        dest.writeString(duration);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors or other special objects are written.
        return 0;
    }

    /**
     * getParcelableExtra uses this to rebuild the object, as with ToTextActivity's "model" extra.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSizeV(long sizeV) {
        this.sizeV = sizeV;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getDurationV() {
        return durationV;
    }

    public String getDuration() {
        return duration;
    }

    /** Keeps the ms and the "HH:mm:ss" text that the editors hand to FFmpeg. */
    public void setDuration(long duration) {
        this.durationV = duration;
        // Both fields are set together, so the text always comes from the same value as durationV;
        // 4000 stores 4000 and the text ThisUtils.updateTime makes from it.
        this.duration = ThisUtils.updateTime((int) duration);
    }
}
