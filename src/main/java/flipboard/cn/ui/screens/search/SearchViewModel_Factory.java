/*
 * Creates SearchViewModel instances for Dagger. create wraps the repository provider once, and
 * each get() asks that provider for a repository and passes it to newInstance. Whether separate
 * view models share one repository depends on how that provider is scoped.
 */
package flipboard.cn.ui.screens.search;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.SearchRepository;

/**
 * Builds SearchViewModel, pulling the search repository from its provider on each get().
 */
public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<SearchRepository> searchRepositoryProvider;

  private SearchViewModel_Factory(Provider<SearchRepository> searchRepositoryProvider) {
    this.searchRepositoryProvider = searchRepositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    return newInstance(searchRepositoryProvider.get());
  }

  public static SearchViewModel_Factory create(
      Provider<SearchRepository> searchRepositoryProvider) {
    return new SearchViewModel_Factory(searchRepositoryProvider);
  }

  public static SearchViewModel newInstance(SearchRepository searchRepository) {
    return new SearchViewModel(searchRepository);
  }
}
