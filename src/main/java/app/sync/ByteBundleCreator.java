/*
 * Rebuilds a SyncPayload from a Parcel laid out as a header followed by tagged fields.
 * validateObjectHeader gives the end position. The loop then reads one field header at a time and
 * routes the field by its id into a local variable, skipping ids it does not handle. ensureAtEnd
 * then checks that reading stopped at the end position. Any field absent from the parcel is passed
 * as null.
 */
package app.sync;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

public final class ByteBundleCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        String senderId = null;

        byte [] heartBeats = null;
        byte [][] profiles = null;
        byte [][] field5Arrays = null;
        byte [][] field6Arrays = null;
        byte [][] field7Arrays = null;
        int [] field8Values = null;
        byte [][] field9Arrays = null;

        // Reads until the end position given by the object header, so fields may arrive in any
        // order.
        while(parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);

            // A field id that appears twice is read twice, and the later value overwrites the
            // earlier.
            switch(ParcelReader.getFieldId(header)) {
                case 2:
                    senderId = ParcelReader.createString(parcel, header);
                    continue;
                case 3:
                    heartBeats = ParcelReader.createByteArray(parcel, header);
                    continue;
                case 4:
                    profiles = ParcelReader.createByteArrayArray(parcel, header);
                    continue;
                case 5:
                    field5Arrays = ParcelReader.createByteArrayArray(parcel, header);
                    continue;
                case 6:
                    field6Arrays = ParcelReader.createByteArrayArray(parcel, header);
                    continue;
                case 7:
                    field7Arrays = ParcelReader.createByteArrayArray(parcel, header);
                    continue;
                case 8:
                    field8Values = ParcelReader.createIntArray(parcel, header);
                    continue;
                case 9:
                    field9Arrays = ParcelReader.createByteArrayArray(parcel, header);
                    continue;
                default:
                    // Unhandled ids are skipped by their header, so extra fields do not stop the
                    // remaining fields from being read.
                    ParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }

        ParcelReader.ensureAtEnd(parcel, end);

        // The arguments must stay in the SyncPayload constructor's parameter order.
        return new SyncPayload(
                senderId,
                heartBeats,
                profiles,
                field5Arrays,
                field6Arrays,
                field7Arrays,
                field8Values,
                field9Arrays
        );
    }

    @Override
    public final Object[] newArray(int size) {
        // Used by Parcelable array creation; every slot starts null.
        return new SyncPayload[size];
    }
}
