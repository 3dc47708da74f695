package app.graph.editor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** A simple registry for routing algorithm components.
 *  This class provides methods to register an arbitrary set of routing
 *  algorithm components in a so-called <i>context</i> which is associated
 *  with a unique String identifier representing the context's name.<br>
 *  The component that is registered with a context is identified by its
 *  interface. In other words at most one component for one interface type
 *  can be registered.
 */
public final class RouterRegistry {

  /**
   * The default context is kept outside the map, so it never appears in getContextNames, remove
   * cannot drop it, and it is reachable only through getDefaultContext.
   */
  private final RoutingContext defaultContext = new RoutingContext( "DEFAULT" );
  private static RouterRegistry instance;
  
  Map contexts;
  Set contextNames;
  
  /** Creates a new registry whose default context holds the
   *  default bend handler and path calculator.
   */
  private RouterRegistry(){
    defaultContext.bendHandler = new DefaultBendHandler();
    defaultContext.pathCalculator = new DefaultPathCalculator();
    contexts = new HashMap();
    // This is a live read-only view of the map's keys: later register and remove calls show up in
    // it without rebuilding it.
    contextNames = Collections.unmodifiableSet( contexts.keySet() );
  }

  /** The one registry of routing contexts. */
  public static synchronized RouterRegistry getInstance(){
    if( instance == null ){
      instance = new RouterRegistry();
    }
    return instance;
  }

  /** Creates new default routing components.
   *  The components are stored in a new map where the values are indexed
   *  with the component's interface type.
   *  @return A map containing entries for the
   *          {@link BendHandler} and {@link PathCalculator} interfaces.
   */
  public Map getDefaultComponents(){
    // Each call creates new instances, so maps from separate calls share no component objects.
    final Map components = new HashMap();
    components.put( BendHandler.class, new DefaultBendHandler() );
    components.put( PathCalculator.class, new DefaultPathCalculator() );    
    return components;
  }
  
  /** Registers a set of routing algorithm components in a context and 
   *  associates
   *  a name string with it.
   *  Components are provided by the components parameter map where the keys
   *  are the corresponding interfaces.
   *  @param contextName The name of the context in which the components will
   *         be stored.
   *  @param components A map of components to store in the context, keyed
   *         by their interface. The map must contain at least the components
   *         for the keys <tt>PathCalculator.class</tt> and <tt>BendHandler.class</tt>.
   *  @exception IllegalArgumentException If the map does not contain
   *             a component for the PathCalculator or the BendHandler interface.
   *  @see #lookup
   */
  public void register( String contextName, Map components ){
    // Every known interface is read from the map. An absent key leaves its field null, which
    // lookup then returns, and keys for other interfaces are ignored.
    final RoutingContext context = new RoutingContext( contextName );
    context.j5Component = (J5)components.get( J5.class );
    context.qbComponent = (Qb)components.get( Qb.class );
    context.a1Component = (a1)components.get( a1.class );
    context.hYComponent = (hY)components.get( hY.class );
    context.qComponent = (q)components.get( q.class );
    context.pathCalculator = (PathCalculator)components.get( PathCalculator.class );
    context.eSComponent = (eS)components.get( eS.class );
    context.bwComponent = (bw)components.get( bw.class );
    context.dYComponent = (dY)components.get( dY.class );
    context.bendRenderer = (BendRenderer)components.get( BendRenderer.class );
    context.bendHandler = (BendHandler)components.get( BendHandler.class );
    context.jmComponent = (Jm)components.get( Jm.class );
    context.b5Component = (b5)components.get( b5.class );
    context.activationListener = (RoutingContextListener)components.get( RoutingContextListener.class );
    context.zTComponent = (ZT)components.get( ZT.class );
    context.etComponent = (et)components.get( et.class );
    // The checks run before the put, so a rejected map leaves any context already registered under
    // this name untouched.
    if( context.pathCalculator == null ){
      throw new IllegalArgumentException(
          "Need PathCalculator instance!" );
    }
    if( context.bendHandler == null ){
      throw new IllegalArgumentException(
          "Need BendHandler instance!" );
    }
    // Registering an existing name replaces the previous context.
    contexts.put( contextName, context );
  }

  /** Retrieves a component from this object.
   *  @param contextName The name of the context which denotes the set
   *         of components to use. 
   *  @param clazz The interface which the component to retrieve must
   *         implement.
   *  @return The component or null.
   */
  public Object lookup( String contextName, Class clazz ){
    // An unknown context name yields null here, whereas apply throws for it.
    final RoutingContext context = (RoutingContext)contexts.get( contextName );
    if( context == null ){
      return null;
    }
    // Matching uses exact class identity, so passing an implementing class or a subinterface
    // returns null.
    if( clazz == J5.class ){
      return context.j5Component;
    } else if( clazz == Qb.class ){
      return context.qbComponent;
    } else if( clazz == a1.class ){
      return context.a1Component;
    } else if( clazz == hY.class ){
      return context.hYComponent;
    } else if( clazz == q.class ){
      return context.qComponent;
    } else if( clazz == PathCalculator.class ){
      return context.pathCalculator;
    } else if( clazz == eS.class ){
      return context.eSComponent;
    } else if( clazz == bw.class ){
      return context.bwComponent;
    } else if( clazz == dY.class ){
      return context.dYComponent;
    } else if( clazz == BendRenderer.class ){
      return context.bendRenderer;
    } else if( clazz == BendHandler.class ){
      return context.bendHandler;
    } else if( clazz == Jm.class ){
      return context.jmComponent;
    } else if( clazz == b5.class ){
      return context.b5Component;
    } else if( clazz == RoutingContextListener.class ){
      return context.activationListener;
    } else if( clazz == ZT.class ){
      return context.zTComponent;
    } else if( clazz == et.class ){
      return context.etComponent;
    }
    return null;
  }
  
  RoutingContext getDefaultContext(){
    return defaultContext;
  }
  
  /** Activates a set of stored components as routing algorithms 
   *  for a given BendRouter.
   *  @param router The BendRouter whose algorithms will be set.
   *  @param contextName The name of the context from which the components
   *         will be activated.
   *  @exception IllegalArgumentException If no context with the given
   *             name is registered.
   */
  public void apply( final BendRouter router, final String contextName ){
    final RoutingContext context = (RoutingContext)contexts.get( contextName );
    if( context == null ){
      throw new IllegalArgumentException();
    } else if( BendRouter.getContext( router ) == context ){
      return;
    }
    // The context is set first so that the listener reads the new context through getContext;
    // contextChanged runs after the listener.
    BendRouter.setContext( router, context );
    if( BendRouter.getContext( router ).activationListener != null ){
      BendRouter.getContext( router ).activationListener.contextActivated( router );
    }
    router.contextChanged();
    if( Debug.testMode ){
      throw new IllegalArgumentException();
    }
  }

  /** Retrieves the names of all contexts that are registered with this
   *  object.
   *  @return An unmodifiable set containing the names of contexts.
   */
  public Set getContextNames(){
    return contextNames;
  }

  /** Removes a context from this object.
   *  @param contextName The name of the context to remove.
   */
  public void remove( final String contextName ){
    // An unknown name is ignored. Routers to which this context was already applied are not
    // touched.
    contexts.remove( contextName );
  }
  
}
