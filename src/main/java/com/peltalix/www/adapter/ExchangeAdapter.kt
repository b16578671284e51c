/*
 * Binds contract rows for a quote list. The contract's name and main tag come from ExchangeCache,
 * while the latest figures come from MarketDataCache and fill a price cell plus two configurable
 * side columns. Two private column-type indexes, set from outside, choose which figure each side
 * column shows and whether it takes the up/down colour. A full bind redraws everything, while a
 * bind carrying the R.id.quotePayload payload redraws only the price cells, so quote ticks can be
 * pushed through notifyItemChanged without touching the name. A changed column type only shows on
 * rows bound afterwards.
 */
package com.peltalix.www.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.peltalix.www.R
import com.peltalix.www.app.ExchangeCache
import com.peltalix.www.app.MarketDataCache
import com.peltalix.www.bean.ExchangeBean
import com.peltalix.www.databinding.ExchangeItemBinding
import com.peltalix.www.utils.FormatUtils

class ExchangeAdapter(data: MutableList<ExchangeBean>?) : BaseQuickAdapter<ExchangeBean, BaseDataBindingHolder<ExchangeItemBinding>>(
    R.layout.item_exchange, data) {
    /**
     * Figure shown in the left column: 0 is crt through formatMoney, 1 is cvl through formatPrice
     * with py, 2 is ts and 3 is tr, both through formatVolume. Any other value matches no branch,
     * so the left text is not written at all.
     */
    private var leftColumnType = 0
    /**
     * Right column index, ordered differently from the left: 0 ts, 1 tr, 2 crt, 3 cvl. With both
     * defaults at 0, the left shows crt and the right shows ts.
     */
    private var rightColumnType = 0

    /**
     * Full bind, used when no payload is given. It rewrites name, tag, texts and colours so a
     * recycled row shows nothing from its previous contract, except the name and tag when the
     * contract lookup misses.
     */
    override fun convert(holder: BaseDataBindingHolder<ExchangeItemBinding>, item: ExchangeBean) {
        // A holder without a data binding gets nothing drawn.
        val binding = holder.dataBinding ?: return

        // The cache key is the contract code with the isMainConnection value appended as text, so
        // the same code with different isMainConnection values uses different keys. When nothing
        // is cached under the key, the name and tag keep whatever the recycled row held.
        val contract: ExchangeBean? = ExchangeCache.getExchange(item.contractCode + item.isMainConnection)
        if (contract != null) {
            // A main-connection row never shows the tag, and its name is the product name followed
            // by the main_connection_suffix string instead of the contract name.
            if (contract.isMainConnection == 1) {
                binding.tvMainTag.visibility = View.GONE
                binding.tvContractName.text = contract.productName + context.getString(R.string.main_connection_suffix)
            } else {
                // For other rows the tag is shown only when isMain is 1, next to the plain
                // contract name.
                if (contract.isMain == 1) {
                    binding.tvMainTag.visibility = View.VISIBLE
                    binding.tvContractName.text = contract.contractName
                } else {
                    binding.tvContractName.text = contract.contractName
                    binding.tvMainTag.visibility = View.GONE
                }
            }
        }

        // Quotes are keyed by contract code alone, and a null code falls back to the key "?". If
        // neither a quote nor its data is cached, the else branch at the end writes placeholders.
        val quoteBean = MarketDataCache.getQuote(item.contractCode ?: "?")
        val price = quoteBean?.data
        if (price != null) {
            // A zero lp shows "--" instead of a formatted price, and it also decides whether a
            // zero in either side column reads "--" or "0".
            if (price.lp == 0.0) {
                binding.tvLastPrice.text = "--"
            } else {
                binding.tvLastPrice.text = FormatUtils.formatPrice(price.lp, price.py)
            }

            // Every column case follows one rule: a non-zero value is formatted, and a zero value
            // shows "0" when lp is non-zero and "--" when lp is zero too. For example, crt 0 with
            // lp 3520.0 gives "0", and crt 0 with lp 0 gives "--".
            when (leftColumnType) {
                0 -> {
                    if (price.crt == 0.0) {
                        if (price.lp == 0.0) {
                            binding.tvLeftColumn.text = "--"
                        } else {
                            binding.tvLeftColumn.text = "0"
                        }
                    } else {
                        binding.tvLeftColumn.text = FormatUtils.formatMoney(price.crt)
                    }
                }

                1 -> {
                    if (price.cvl == 0.0) {
                        if (price.lp == 0.0) {
                            binding.tvLeftColumn.text = "--"
                        } else {
                            binding.tvLeftColumn.text = "0"
                        }
                    } else {
                        // cvl goes through formatPrice with py, the same call as the price cell,
                        // while crt goes through formatMoney.
                        binding.tvLeftColumn.text = FormatUtils.formatPrice(price.cvl, price.py)
                    }
                }

                2 -> {
                    if (price.ts == 0.0) {
                        if (price.lp == 0.0) {
                            binding.tvLeftColumn.text = "--"
                        } else {
                            binding.tvLeftColumn.text = "0"
                        }
                    } else {
                        binding.tvLeftColumn.text = FormatUtils.formatVolume(price.ts)
                    }
                }

                3 -> {
                    if (price.tr == 0.0) {
                        if (price.lp == 0.0) {
                            binding.tvLeftColumn.text = "--"
                        } else {
                            binding.tvLeftColumn.text = "0"
                        }
                    } else {
                        binding.tvLeftColumn.text = FormatUtils.formatVolume(price.tr)
                    }
                }
            }

            // The right column reads the same four figures in a shifted order, so one figure can
            // appear on both sides; left 2 and right 0 both show ts, for example.
            when (rightColumnType) {
                0 -> {
                    if (price.ts == 0.0) {
                        if (price.lp == 0.0) {
                            binding.tvRightColumn.text = "--"
                        } else {
                            binding.tvRightColumn.text = "0"
                        }
                    } else {
                        binding.tvRightColumn.text = FormatUtils.formatVolume(price.ts)
                    }
                }

                1 -> {
                    if (price.tr == 0.0) {
                        if (price.lp == 0.0) {
                            binding.tvRightColumn.text = "--"
                        } else {
                            binding.tvRightColumn.text = "0"
                        }
                    } else {
                        binding.tvRightColumn.text = FormatUtils.formatVolume(price.tr)
                    }
                }

                2 -> {
                    if (price.crt == 0.0) {
                        if (price.lp == 0.0) {
                            binding.tvRightColumn.text = "--"
                        } else {
                            binding.tvRightColumn.text = "0"
                        }
                    } else {
                        binding.tvRightColumn.text = FormatUtils.formatMoney(price.crt)
                    }
                }

                3 -> {
                    if (price.cvl == 0.0) {
                        if (price.lp == 0.0) {
                            binding.tvRightColumn.text = "--"
                        } else {
                            binding.tvRightColumn.text = "0"
                        }
                    } else {
                        binding.tvRightColumn.text = FormatUtils.formatPrice(price.cvl, price.py)
                    }
                }
            }

            // Colour follows the sign of crt: positive gives price_up, negative gives price_down,
            // and zero, or NaN, which fails both tests, gives text_primary. The price cell always
            // takes this colour, while a side column takes it only when it shows crt or cvl and
            // otherwise uses text_secondary.
            if (price.crt > 0.00) {
                binding.tvLastPrice.setTextColor(context.getColor(R.color.price_up))
                // On the left, the crt and cvl columns are indexes 0 and 1.
                if (leftColumnType == 0 || leftColumnType == 1) {
                    binding.tvLeftColumn.setTextColor(context.getColor(R.color.price_up))
                } else {
                    binding.tvLeftColumn.setTextColor(context.getColor(R.color.text_secondary))
                }

                // On the right, the crt and cvl columns are indexes 2 and 3, matching the order in
                // the right-hand when.
                if (rightColumnType == 2 || rightColumnType == 3) {
                    binding.tvRightColumn.setTextColor(context.getColor(R.color.price_up))
                } else {
                    binding.tvRightColumn.setTextColor(context.getColor(R.color.text_secondary))
                }
            } else if (price.crt < 0.00) {
                binding.tvLastPrice.setTextColor(context.getColor(R.color.price_down))
                if (leftColumnType == 0 || leftColumnType == 1) {
                    binding.tvLeftColumn.setTextColor(context.getColor(R.color.price_down))
                } else {
                    binding.tvLeftColumn.setTextColor(context.getColor(R.color.text_secondary))
                }

                if (rightColumnType == 2 || rightColumnType == 3) {
                    binding.tvRightColumn.setTextColor(context.getColor(R.color.price_down))
                } else {
                    binding.tvRightColumn.setTextColor(context.getColor(R.color.text_secondary))
                }
            } else {
                binding.tvLastPrice.setTextColor(context.getColor(R.color.text_primary))
                if (leftColumnType == 0 || leftColumnType == 1) {
                    binding.tvLeftColumn.setTextColor(context.getColor(R.color.text_primary))
                } else {
                    binding.tvLeftColumn.setTextColor(context.getColor(R.color.text_secondary))
                }

                if (rightColumnType == 2 || rightColumnType == 3) {
                    binding.tvRightColumn.setTextColor(context.getColor(R.color.text_primary))
                } else {
                    binding.tvRightColumn.setTextColor(context.getColor(R.color.text_secondary))
                }
            }
        } else {
            // Without a cached quote or its data, all three cells show "--" in text_placeholder,
            // overwriting any figures and colours left from a recycled row.
            binding.tvLastPrice.text = "--"
            binding.tvLeftColumn.text = "--"
            binding.tvRightColumn.text = "--"

            binding.tvLastPrice.setTextColor(context.getColor(R.color.text_placeholder))
            binding.tvLeftColumn.setTextColor(context.getColor(R.color.text_placeholder))
            binding.tvRightColumn.setTextColor(context.getColor(R.color.text_placeholder))
        }
    }

    /**
     * Partial bind, called when the row is refreshed with payloads. Only R.id.quotePayload
     * triggers work, and it recomputes the price cell and both side columns with the same rules as
     * the full bind, leaving the name and tag alone.
     */
    override fun convert(holder: BaseDataBindingHolder<ExchangeItemBinding>, item: ExchangeBean, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        val binding = holder.dataBinding
        // RecyclerView can merge several payloads into one list, so a repeated quotePayload
        // redraws the same cells more than once, and any other payload is ignored here.
        for (payload in payloads) {
            // The payload is compared with == against the resource id, so it has to be posted as
            // that Int for this branch to run.
            if (payload == R.id.quotePayload) {
                val quoteBean = MarketDataCache.getQuote(item.contractCode ?: "?")
                // Unlike the full bind, a missing quote or missing data leaves the cells unchanged
                // instead of writing placeholders, so the row keeps its last shown figures.
                if (quoteBean != null) {

                    val price = quoteBean.data
                    if (price != null) {
                        // When the binding is null, apply is skipped and the row stays as it was.
                        binding?.apply {
                            if (price.lp == 0.0) {
                                tvLastPrice.text = "--"
                            } else {
                                tvLastPrice.text = FormatUtils.formatPrice(price.lp, price.py)
                            }

                            // Uses the same index-to-figure table as the full bind, so a change to
                            // either table belongs in both places to keep full and partial redraws
                            // alike.
                            when (leftColumnType) {
                                0 -> {
                                    if (price.crt == 0.0) {
                                        if (price.lp == 0.0) {
                                            tvLeftColumn.text = "--"
                                        } else {
                                            tvLeftColumn.text = "0"
                                        }
                                    } else {
                                        tvLeftColumn.text = FormatUtils.formatMoney(price.crt)
                                    }
                                }

                                1 -> {
                                    if (price.cvl == 0.0) {
                                        if (price.lp == 0.0) {
                                            tvLeftColumn.text = "--"
                                        } else {
                                            tvLeftColumn.text = "0"
                                        }
                                    } else {
                                        tvLeftColumn.text = FormatUtils.formatPrice(price.cvl, price.py)
                                    }
                                }

                                2 -> {
                                    if (price.ts == 0.0) {
                                        if (price.lp == 0.0) {
                                            tvLeftColumn.text = "--"
                                        } else {
                                            tvLeftColumn.text = "0"
                                        }
                                    } else {
                                        tvLeftColumn.text = FormatUtils.formatVolume(price.ts)
                                    }
                                }

                                3 -> {
                                    if (price.tr == 0.0) {
                                        if (price.lp == 0.0) {
                                            tvLeftColumn.text = "--"
                                        } else {
                                            tvLeftColumn.text = "0"
                                        }
                                    } else {
                                        tvLeftColumn.text = FormatUtils.formatVolume(price.tr)
                                    }
                                }
                            }

                            when (rightColumnType) {
                                0 -> {
                                    if (price.ts == 0.0) {
                                        if (price.lp == 0.0) {
                                            tvRightColumn.text = "--"
                                        } else {
                                            tvRightColumn.text = "0"
                                        }
                                    } else {
                                        tvRightColumn.text = FormatUtils.formatVolume(price.ts)
                                    }
                                }

                                1 -> {
                                    if (price.tr == 0.0) {
                                        if (price.lp == 0.0) {
                                            tvRightColumn.text = "--"
                                        } else {
                                            tvRightColumn.text = "0"
                                        }
                                    } else {
                                        tvRightColumn.text = FormatUtils.formatVolume(price.tr)
                                    }
                                }

                                2 -> {
                                    if (price.crt == 0.0) {
                                        if (price.lp == 0.0) {
                                            tvRightColumn.text = "--"
                                        } else {
                                            tvRightColumn.text = "0"
                                        }
                                    } else {
                                        tvRightColumn.text = FormatUtils.formatMoney(price.crt)
                                    }
                                }

                                3 -> {
                                    if (price.cvl == 0.0) {
                                        if (price.lp == 0.0) {
                                            tvRightColumn.text = "--"
                                        } else {
                                            tvRightColumn.text = "0"
                                        }
                                    } else {
                                        tvRightColumn.text = FormatUtils.formatPrice(price.cvl, price.py)
                                    }
                                }
                            }

                            // Colouring repeats the crt-sign rule of the full bind.
                            if (price.crt > 0.00) {
                                tvLastPrice.setTextColor(context.getColor(R.color.price_up))
                                if (leftColumnType == 0 || leftColumnType == 1) {
                                    tvLeftColumn.setTextColor(context.getColor(R.color.price_up))
                                } else {
                                    tvLeftColumn.setTextColor(context.getColor(R.color.text_secondary))
                                }

                                if (rightColumnType == 2 || rightColumnType == 3) {
                                    tvRightColumn.setTextColor(context.getColor(R.color.price_up))
                                } else {
                                    tvRightColumn.setTextColor(context.getColor(R.color.text_secondary))
                                }
                            } else if (price.crt < 0.00) {
                                tvLastPrice.setTextColor(context.getColor(R.color.price_down))
                                if (leftColumnType == 0 || leftColumnType == 1) {
                                    tvLeftColumn.setTextColor(context.getColor(R.color.price_down))
                                } else {
                                    tvLeftColumn.setTextColor(context.getColor(R.color.text_secondary))
                                }

                                if (rightColumnType == 2 || rightColumnType == 3) {
                                    tvRightColumn.setTextColor(context.getColor(R.color.price_down))
                                } else {
                                    tvRightColumn.setTextColor(context.getColor(R.color.text_secondary))
                                }
                            } else {
                                tvLastPrice.setTextColor(context.getColor(R.color.text_primary))
                                if (leftColumnType == 0 || leftColumnType == 1) {
                                    tvLeftColumn.setTextColor(context.getColor(R.color.text_primary))
                                } else {
                                    tvLeftColumn.setTextColor(context.getColor(R.color.text_secondary))
                                }

                                if (rightColumnType == 2 || rightColumnType == 3) {
                                    tvRightColumn.setTextColor(context.getColor(R.color.text_primary))
                                } else {
                                    tvRightColumn.setTextColor(context.getColor(R.color.text_secondary))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun getLeftColumnType(): Int {
        return leftColumnType
    }

    fun getRightColumnType(): Int {
        return rightColumnType
    }

    /**
     * Only stores the index, with no range check. Rows already on screen keep their old column
     * until rebound, so the caller has to notify the adapter, for example with
     * notifyDataSetChanged, to redraw them.
     */
    fun setLeftColumnType(index: Int) {
        leftColumnType = index
    }

    /**
     * Same as the left setter: an index outside 0..3 leaves the right column's text unwritten on
     * later binds.
     */
    fun setRightColumnType(index: Int) {
        rightColumnType = index
    }

}
