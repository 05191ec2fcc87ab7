// Stand-in for the zlw recorder library's RecordConfig: the stand-in RecordManager writes WAV only.
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {
    public enum RecordFormat {
        WAV
    }
}
