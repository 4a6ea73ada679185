/*
 * Extends BridgeHost with screen controls: subscribing and unsubscribing back handling by key,
 * setting the title, toggling scrolling, and setting the left and right toolbar lists together.
 */
package com.belritra.scandium.ui2;

import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.services.ui.UiService;

import java.util.List;

public interface UiBridge extends BridgeHost {

    void subscribeToOnBack(Object key);

    void unsubscribeFromOnBack(Object key);

    void setTitle(String title);

    void setScrollingEnabled(boolean enabled);

    void setToolbarMenu(List<UiService.ToolbarItem> leftList, List<UiService.ToolbarItem> rightList);

}
