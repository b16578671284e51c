/*
 * Joins contract codes with commas, writing an empty field for each null code.
 */
package com.peltalix.www.utils

import com.peltalix.www.bean.ExchangeBean

object ExchangeListFormatter {

    fun joinContractCodes(list: List<ExchangeBean>?): String {
        return list?.joinToString(",") {
            it.contractCode ?: ""
        }.toString()
    }

}
