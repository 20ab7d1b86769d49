/*
 * Builds DcMapStruct objects for Parcel reads, including DcConfig's dcmap array, each filled by
 * readFromParcel.
 */
package vendor.mediatek.hardware.mtkradioex.dch;

import android.os.Parcel;

class DcMapStructCreator implements android.os.Parcelable.Creator<DcMapStruct> {
  @Override
  public DcMapStruct createFromParcel(Parcel _aidl_source) {
    DcMapStruct _aidl_out = new DcMapStruct();
    _aidl_out.readFromParcel(_aidl_source);
    return _aidl_out;
  }
  @Override
  public DcMapStruct[] newArray(int _aidl_size) {
    return new DcMapStruct[_aidl_size];
  }
}
