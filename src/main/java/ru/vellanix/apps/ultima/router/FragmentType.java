/*
 * Lists the screens the router can open; each maps to a fragment class and to a root screen.
 * PLAYER is its own root, and FAVOURITES has PLAYER as its root. Values travel in intents as
 * Parcelable by ordinal, and findType maps a live fragment back to its type. No constant requires
 * parameters or overrides getParameters, so every type opens without them.
 */
package ru.vellanix.apps.ultima.router;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.io.Serializable;

import ru.vellanix.apps.ultima.screen.favourites.FavouritesFragment;
import ru.vellanix.apps.ultima.screen.player.PlayerFragment;
import ru.vellanix.core.Parameters;

public enum FragmentType implements Parcelable, Serializable {

    PLAYER {
        @NonNull
        @Override
        public Class<? extends Fragment> getFragmentClass() {
            return PlayerFragment.class;
        }

        @NonNull
        @Override
        public FragmentType getRoot() {
            return this;
        }
    },
    FAVOURITES {
        @NonNull
        @Override
        public Class<? extends Fragment> getFragmentClass() {
            return FavouritesFragment.class;
        }

        @NonNull
        @Override
        public FragmentType getRoot() {
            return PLAYER;
        }
    };

    public static final Parcelable.Creator<FragmentType> CREATOR = new Parcelable.Creator<FragmentType>() {
        @Override
        public FragmentType createFromParcel(Parcel in) {
            // Reading by ordinal ties the parcel to declaration order: reordering or inserting
            // constants changes what a stored ordinal decodes to.
            return FragmentType.values()[in.readInt()];
        }

        @Override
        public FragmentType[] newArray(int size) {
            return new FragmentType[size];
        }
    };

    @Nullable
    public static FragmentType findType(@NonNull Fragment fragment) {
        for (FragmentType type : values()) {
            // isInstance also matches subclasses, and the first constant in declaration order
            // wins.
            if (type.getFragmentClass().isInstance(fragment)) {
                return type;
            }
        }
        return null;
    }

    @NonNull
    public abstract Class<? extends Fragment> getFragmentClass();
    @NonNull
    public abstract FragmentType getRoot();

    public final boolean isRoot() {
        // PLAYER is a root; FAVOURITES is not, because its root is PLAYER.
        return getRoot() == this;
    }

    /**
     * When a constant returns true here, ScreenSwitcher throws for an intent whose extras yield no
     * parameters.
     */
    public boolean isRequiredParameters() {
        return false;
    }

    @Nullable
    public Parameters getParameters(@NonNull Bundle bundle) {
        return null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, and CREATOR reads it back.
        dest.writeInt(ordinal());
    }
}
