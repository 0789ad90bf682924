package com.garlavo.android.nfl.library.bean.stream;

import com.garlavo.common.component.task.TaskError;

/**
 * <p>This class represents a entity which related to the Stream Result.</p>
 */
public class StreamResult {

    /**
     * Set by StreamRequest.loadResult. Fields it does not touch keep their defaults.
     */
    public String streamUrl;

    public boolean isGeoBlackout;

    public TaskError taskError;
}
