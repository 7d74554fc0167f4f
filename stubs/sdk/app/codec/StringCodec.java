// Stand-in for the app's codec of extension-less resource files (app.codec.StringCodec), whose
// code is not in the project. It decodes nothing: the file's bytes are handed back unchanged, and
// the replacement server serves plain PNG/JPEG bytes for such names.
package app.codec;

import com.blankj.utilcode.util.FileIOUtils;

public class StringCodec {

    public static byte[] decodeFile(String path) {
        return FileIOUtils.readFile2BytesByStream(path);
    }
}
