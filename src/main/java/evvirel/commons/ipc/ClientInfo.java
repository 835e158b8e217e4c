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
		// The id is read only when the parcel holds more than one byte of data; the writer skips
		// it when null, so the reader can't otherwise tell it was omitted.
		if (source.dataSize() > 1) {
			this.clientId = source.readString();
		}
		extras = source.readBundle();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null id is left out entirely rather than written as a null string.
		if (null != clientId) {
			dest.writeString(clientId);
		}
		dest.writeBundle(extras);
	}
}
