/*
 * Stand-in for the OEM HIDL param-partition service. The partition is the directory /mnt/vendor/param
 * below program.root, one file per param id holding its bytes (ints as decimal text).
 */
package vendor.oneplus.hardware.param.V1_0;

import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

public interface IOneplusParam {
    /** Receives the bytes of a param. */
    interface getParamBufCallback {
        void onValues(boolean result, ArrayList<Byte> param);
    }

    int getParamIntSYNC(int id) throws RemoteException;

    boolean setParamInt(int id, int value) throws RemoteException;

    void getParamBuf(int id, getParamBufCallback callback) throws RemoteException;

    static IOneplusParam getService() throws RemoteException {
        return Partition.INSTANCE;
    }

    /** The param partition of this device. */
    final class Partition implements IOneplusParam {
        static final Partition INSTANCE = new Partition();

        private static File file(int id) {
            return new File(System.getProperty("program.root", "") + "/mnt/vendor/param/" + id);
        }

        @Override
        public int getParamIntSYNC(int id) {
            try {
                return Integer.parseInt(new String(Files.readAllBytes(file(id).toPath())).trim());
            } catch (IOException | NumberFormatException e) {
                return 0;
            }
        }

        @Override
        public boolean setParamInt(int id, int value) {
            file(id).getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file(id))) {
                out.write(Integer.toString(value).getBytes());
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void getParamBuf(int id, getParamBufCallback callback) {
            ArrayList<Byte> bytes = new ArrayList<>();
            boolean ok;
            try {
                for (byte b : Files.readAllBytes(file(id).toPath())) {
                    bytes.add(b);
                }
                ok = true;
            } catch (IOException e) {
                ok = false;
            }
            callback.onValues(ok, bytes);
        }
    }
}
