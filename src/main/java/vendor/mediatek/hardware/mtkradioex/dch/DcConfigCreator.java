/*
 * Builds DcConfig objects for Parcel reads: each is a new instance filled by readFromParcel, and
 * newArray gives an empty array.
 */
package vendor.mediatek.hardware.mtkradioex.dch;

import android.os.Parcel;

class DcConfigCreator implements android.os.Parcelable.Creator<DcConfig> {
  @Override
  public DcConfig createFromParcel(Parcel _aidl_source) {
    DcConfig _aidl_out = new DcConfig();
    _aidl_out.readFromParcel(_aidl_source);
    return _aidl_out;
  }
  @Override
  public DcConfig[] newArray(int _aidl_size) {
    return new DcConfig[_aidl_size];
  }
}
