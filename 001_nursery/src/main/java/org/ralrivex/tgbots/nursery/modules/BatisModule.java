/*
 * Registers the MyBatis pieces this service needs: the IntsList type handler, a simple alias for
 * IntsList, and the BotMapper interface.
 */
package org.ralrivex.tgbots.nursery.modules;

import org.ralrivex.fairhttp.modules.ABatisModule;
import org.ralrivex.tgbots.nursery.mappers.BotMapper;
import org.ralrivex.tgbots.nursery.model.supportive.IntsList;
import org.ralrivex.tgbots.nursery.tools.IntsListTypeHandler;

public class BatisModule extends ABatisModule {
    @Override
    public void init() {
        addTypeHandler(IntsListTypeHandler.class);
        addSimpleAlias(IntsList.class);
        addMapper(BotMapper.class);
    }
}
