/*
 * Parcelable, so a list of options can pass through Intent extras and Fragment arguments and be
 * rebuilt by CREATOR.
 */
package ru.lorvimex.tds.sdk.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a challenge's challengeSelectInfo: the key sent back when it is chosen and the
 * text shown to the cardholder.
 */
public class ChallengeSelectOption implements Parcelable {

    public final String key;
    public final String text;

    public ChallengeSelectOption(String key, String text) {
        this.key = key;
        this.text = text;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, key then text; changing one order
     * without the other would swap the fields.
     */
    protected ChallengeSelectOption(Parcel in) {
        key = in.readString();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        // Returns zero because the parcel holds only strings and no file descriptors.
        return 0;
    }

    public static final Creator<ChallengeSelectOption> CREATOR = new Creator<ChallengeSelectOption>() {
        @Override
        public ChallengeSelectOption createFromParcel(Parcel in) {
            return new ChallengeSelectOption(in);
        }

        @Override
        public ChallengeSelectOption[] newArray(int size) {
            return new ChallengeSelectOption[size];
        }
    };
}
