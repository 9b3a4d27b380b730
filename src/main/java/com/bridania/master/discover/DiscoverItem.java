package com.bridania.master.discover;

import com.bridania.master.modelcore.Model;

/**
 * A tile of the discover grid. The model type decides which detail screen a tap opens.
 */
public interface DiscoverItem {

    long getId();

    Model.ModelType getModelType();

    String getTitle();

    String getTitle2();

    String getImageUrl();
}
