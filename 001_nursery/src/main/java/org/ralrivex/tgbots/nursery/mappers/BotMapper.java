/*
 * MyBatis mapper for bot settings stored per plugin class; each @Param name is the key its SQL
 * statement uses to reach the argument.
 */
package org.ralrivex.tgbots.nursery.mappers;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.ralrivex.tgbots.nursery.model.BotSettings;

public interface BotMapper {
    boolean botExists(@Param("cls") String cls, @Param("id") String id);
    void insertBot(@Param("cls") String cls, @Param("b") BotSettings b);
    void updateBot(@Param("cls") String cls, @Param("b") BotSettings b);
    List<BotSettings> selectEnabledBotsByClass(@Param("cls") String cls);
}
