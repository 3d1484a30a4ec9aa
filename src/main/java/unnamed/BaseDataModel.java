/*
 * Abstract model base that only forwards its ModelData to BaseModel.
 */
package unnamed;

public abstract class BaseDataModel extends BaseModel {
  public BaseDataModel(ModelData data) {
    super(data);
  }
}
