// Stand-in for the host workspace server's API (the host can't be had here): members as the connector calls them.
package eu.velvevo.fw.util.xml;

public interface IObjectLoader<T> extends IFragmentSaxHandler {

  T getLoadedObject();
}
