story_hero.png
悟空：葫芦收了，洞也空了，走吧！
