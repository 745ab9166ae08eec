/*
 * One help row, with an id that HelpDiffCallback uses to match rows.
 */
package help

data class HelpBean(
    val id: Int,
    val title: String?,
    val subTitle: String
)
