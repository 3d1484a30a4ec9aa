/*
 * Pairs one integer OS type with the model entries listed under it; neither field may be null.
 */
package jp.co.galrevik.vmapp.api.model.ar

data class ARBlackListContent(
    val osType: Int,
    val modelList: List<ModelInfo>
)
