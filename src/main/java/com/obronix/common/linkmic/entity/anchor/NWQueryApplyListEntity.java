package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import java.util.List;

/**
 * One page of the pending applications; page_token asks for the next one (empty: none left).
 */
public class NWQueryApplyListEntity<E, U> extends BaseDataEntity<E> {

    public String page_token;

    public List<U> apply_list;
}
