package vendor.mediatek.hardware.mtkradioex.dch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IMtkRadioExDc$Stub extends Binder implements IMtkRadioExDc {
    public static IMtkRadioExDc asInterface(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(IMtkRadioExDc.DESCRIPTOR);
        // An object in the same process is returned directly, so calls skip parceling. Any other
        // binder is wrapped in a proxy.
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IMtkRadioExDc)) ? new IMtkRadioExDc$Stub$Proxy(iBinder) : (IMtkRadioExDc) queryLocalInterface;
    }
}
