package evvirel.commons.ipc;

import android.os.Bundle;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable client description carrying an id and an extras bundle.
 */
public class ClientInfo implements Parcelable {

	String clientId;

	Messenger messenger;

	private Bundle extras;

	public static final Parcelable.Creator<ClientInfo> CREATOR = new Parcelable.Creator() {

		@Override
		public ClientInfo createFromParcel(Parcel source) {
			return new ClientInfo(source);
		}

		@Override
		public ClientInfo[] newArray(int size) {
			return new ClientInfo[size];
		}
	};

	private ClientInfo(Parcel source) {
		this.clientId = source.readString();
		extras = source.readBundle();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null id is written as a null string, so the reader always finds it before the extras.
		dest.writeString(clientId);
		dest.writeBundle(extras);
	}
}
