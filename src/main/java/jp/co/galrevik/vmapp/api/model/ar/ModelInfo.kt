/*
 * Wraps a single non-null model name, the element type of ARBlackListContent.modelList.
 */
package jp.co.galrevik.vmapp.api.model.ar

data class ModelInfo(
    val name: String
)
