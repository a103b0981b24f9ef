package datasource;

import com.baidu.homework.common.net.Net;
import com.baidu.homework.common.net.model.v1.common.InputBase;

import java.io.File;
import java.util.List;

import appcontext.AppContextHolder;

/** Data source of the repositories: posts a request, with files or byte arrays when given, through Net. */
public class NetDataSource {

    public void post(InputBase request, List<String> fileNames, List<File> files, List<byte[]> fileBytes,
                     Net.SuccessListener<Object> success, Net.ErrorListener error) {
        // The context comes from AppContextHolder, so callers pass none; the outcome arrives only
        // through the two listeners.
        Net.request(AppContextHolder.getContext(), request, fileNames, files, fileBytes, success, error);
    }
}
