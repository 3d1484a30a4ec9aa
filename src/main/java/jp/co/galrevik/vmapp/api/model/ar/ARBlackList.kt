/*
 * Holds the list of blacklist entries, each grouping model names under an integer OS type.
 */
package jp.co.galrevik.vmapp.api.model.ar

data class ARBlackList(
    val arBlackList: List<ARBlackListContent>
)
