package com.obronix.common.pubchats.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.pubchats.api.entity.BarrageMessageEntity;

/** Receives the public chat's barrages (cr.br). */
public interface BarrageMsgListener extends BaseDataListener<BarrageMessageEntity> {
}
