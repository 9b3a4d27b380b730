package com.bridania.master.retail.poi;

import com.bridania.master.modelcore.Model;
import com.bridania.master.retail.ReviewDialogFragment;

/**
 * Review dialog for a vendor: a POI or a parking location.
 */
public class ReviewPOIDialogFragment extends ReviewDialogFragment {

    public static ReviewPOIDialogFragment newInstance(long vendorId) {
        return newInstance(vendorId, null);
    }

    public static ReviewPOIDialogFragment newInstance(long vendorId, String vendorName) {
        return withArguments(new ReviewPOIDialogFragment(), Model.ModelType.POI, vendorId, vendorName);
    }
}
